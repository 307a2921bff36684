package com.video.downloader.activities.home.common;

import com.video.downloader.base.XXBaseFragment;

/**
 * A sub page opened over the home page; HomeFragment drops cached ones when night mode changes.
 */
public abstract class HomeBaseFragment extends XXBaseFragment {
}
