/*
 * Implements the ButterKnife binder for DownLoadActivity. bind looks up four views by id and
 * stores them in the activity's public fields, and unbind sets those fields back to null.
 * findRequiredView fails when an id is absent from the inflated layout, and its description string
 * names the field in that error. tv_title_settings is stored as a plain View, so it is the only
 * one with no cast.
 */
package com.video.downloader.activities.download;

import all.video.downloader.video.saver.R;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.video.downloader.widget.CommonTabLayout;
import com.video.downloader.widget.hisfav.BHViewPager;

public class DownLoadActivity$$ViewBinder<T extends DownLoadActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_download, "field 'vp_download'");
    target.vp_download = finder.<BHViewPager>castView(view, R.id.vp_download, "field 'vp_download'");
    view = finder.findRequiredView(source, R.id.ctl_tab_layout, "field 'download_tab_layout'");
    target.download_tab_layout = finder.<CommonTabLayout>castView(view, R.id.ctl_tab_layout, "field 'download_tab_layout'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title_settings'");
    target.tv_title_settings = view;
    view = finder.findRequiredView(source, R.id.fl_right_area, "field 'fl_right_area'");
    target.fl_right_area = finder.<FrameLayout>castView(view, R.id.fl_right_area, "field 'fl_right_area'");
  }

  @Override
  public void unbind(T target) {
    target.vp_download = null;
    target.download_tab_layout = null;
    target.tv_title_settings = null;
    target.fl_right_area = null;
  }
}
