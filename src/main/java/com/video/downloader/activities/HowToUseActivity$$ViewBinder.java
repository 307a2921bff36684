/*
 * Binds HowToUseActivity's views by id. The pager, dot layout and next button are found and cast
 * into its fields, and clicks on the next and close views go to its onClick; unbind clears only
 * the three fields.
 */
package com.video.downloader.activities;

import all.video.downloader.video.saver.R;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class HowToUseActivity$$ViewBinder<T extends HowToUseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, using the quoted description, if the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.guide_view_pager, "field 'guide_view_pager'");
    target.guide_view_pager = finder.castView(view, R.id.guide_view_pager, "field 'guide_view_pager'");
    view = finder.findRequiredView(source, R.id.guide_dot_layout, "field 'dotView'");
    target.dotView = finder.castView(view, R.id.guide_dot_layout, "field 'dotView'");
    view = finder.findRequiredView(source, R.id.tv_next, "field 'tv_next' and method 'onClick'");
    target.tv_next = finder.castView(view, R.id.tv_next, "field 'tv_next'");
    // DebouncingOnClickListener drops clicks that arrive right after a previous one, so a fast
    // double tap cannot advance two pages.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The close view has no field; only its click is wired.
    view = finder.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.guide_view_pager = null;
    target.dotView = null;
    target.tv_next = null;
  }
}
