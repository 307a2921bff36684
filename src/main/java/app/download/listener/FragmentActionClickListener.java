/*
 * Click listener that passes every click, whichever view was clicked, to the static
 * DownloadListFragment.handleActionClick with the fragment given at construction.
 */
package app.download.listener;

import android.view.View;

import com.video.downloader.activities.download.DownloadListFragment;

public class FragmentActionClickListener implements View.OnClickListener {
    public final DownloadListFragment fragment;

    public FragmentActionClickListener(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DownloadListFragment.handleActionClick(this.fragment);
    }
}
