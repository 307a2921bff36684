/*
 * Implements the ButterKnife binder for DownloadFileFragment. bind finds eight category rows and
 * seven count texts in the inflated view and stores each in the fragment's public fields. Every
 * row also gets a click listener that forwards the clicked view to onItemClick, which then tells
 * the rows apart by view id. unbind sets all fifteen fields back to null. findRequiredView fails
 * for any id missing from the layout, naming the field, and for rows also the method, in that
 * error.
 */
package com.video.downloader.activities.download;

import all.video.downloader.video.saver.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class DownloadFileFragment$$ViewBinder<T extends DownloadFileFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The listener for a row is attached to the found view before its cast into the field. All eight
   * rows follow this same pattern.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout1, "field 'layout1' and method 'onItemClick'");
    target.layout1 = finder.<LinearLayout>castView(view, R.id.layout1, "field 'layout1'");
    // ButterKnife's debouncing listener drops a click that arrives before the main thread has
    // re-enabled clicks after the previous one, so a fast double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed on unchanged, so onItemClick's switch on getId decides which
        // category opens.
        target.onItemClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.layout2, "field 'layout2' and method 'onItemClick'");
    target.layout2 = finder.<LinearLayout>castView(view, R.id.layout2, "field 'layout2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.layout3, "field 'layout3' and method 'onItemClick'");
    target.layout3 = finder.<LinearLayout>castView(view, R.id.layout3, "field 'layout3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.layout4, "field 'layout4' and method 'onItemClick'");
    target.layout4 = finder.<LinearLayout>castView(view, R.id.layout4, "field 'layout4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.layout5, "field 'layout5' and method 'onItemClick'");
    target.layout5 = finder.<LinearLayout>castView(view, R.id.layout5, "field 'layout5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.layout6, "field 'layout6' and method 'onItemClick'");
    target.layout6 = finder.<LinearLayout>castView(view, R.id.layout6, "field 'layout6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.layout7, "field 'layout7' and method 'onItemClick'");
    target.layout7 = finder.<LinearLayout>castView(view, R.id.layout7, "field 'layout7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.layout8, "field 'layout8' and method 'onItemClick'");
    target.layout8 = finder.<LinearLayout>castView(view, R.id.layout8, "field 'layout8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
    // Only seven count texts exist for the eight rows; they are plain lookups with no listeners.
    view = finder.findRequiredView(source, R.id.tv_num1, "field 'tv_num1'");
    target.tv_num1 = finder.<TextView>castView(view, R.id.tv_num1, "field 'tv_num1'");
    view = finder.findRequiredView(source, R.id.tv_num2, "field 'tv_num2'");
    target.tv_num2 = finder.<TextView>castView(view, R.id.tv_num2, "field 'tv_num2'");
    view = finder.findRequiredView(source, R.id.tv_num3, "field 'tv_num3'");
    target.tv_num3 = finder.<TextView>castView(view, R.id.tv_num3, "field 'tv_num3'");
    view = finder.findRequiredView(source, R.id.tv_num4, "field 'tv_num4'");
    target.tv_num4 = finder.<TextView>castView(view, R.id.tv_num4, "field 'tv_num4'");
    view = finder.findRequiredView(source, R.id.tv_num5, "field 'tv_num5'");
    target.tv_num5 = finder.<TextView>castView(view, R.id.tv_num5, "field 'tv_num5'");
    view = finder.findRequiredView(source, R.id.tv_num6, "field 'tv_num6'");
    target.tv_num6 = finder.<TextView>castView(view, R.id.tv_num6, "field 'tv_num6'");
    view = finder.findRequiredView(source, R.id.tv_num7, "field 'tv_num7'");
    target.tv_num7 = finder.<TextView>castView(view, R.id.tv_num7, "field 'tv_num7'");
  }

  /**
   * Clears only the fields; the views themselves and their listeners are left as they are.
   */
  @Override
  public void unbind(T target) {
    target.layout1 = null;
    target.layout2 = null;
    target.layout3 = null;
    target.layout4 = null;
    target.layout5 = null;
    target.layout6 = null;
    target.layout7 = null;
    target.layout8 = null;
    target.tv_num1 = null;
    target.tv_num2 = null;
    target.tv_num3 = null;
    target.tv_num4 = null;
    target.tv_num5 = null;
    target.tv_num6 = null;
    target.tv_num7 = null;
  }
}
