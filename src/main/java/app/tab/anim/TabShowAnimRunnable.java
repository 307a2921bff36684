/*
 * Runs the show or dismiss animation of tabContentView, chosen by fragment.showMode, and does
 * nothing while rvp_indicator is null. With showMode 0 it scales the view from 1 to the zoom
 * helper's scale factors over 300 ms and leaves completion to TabZoomAnimListener. Any other mode
 * slides the view down over 250 ms and leaves completion to TabCancelAnimListener.
 */
package app.tab.anim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import app.ui.ScreenUtils;

import com.video.downloader.activities.tab.BTabFragment;
import com.video.downloader.activities.tab.TabZoomAnimListener;
import com.video.downloader.activities.tab.TabZoomHelper;
import com.video.downloader.utils.EventUtil;

public class TabShowAnimRunnable implements Runnable {

    public final BTabFragment fragment;

    public TabShowAnimRunnable(BTabFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void run() {
        if (fragment.rvp_indicator != null) {
            if (fragment.showMode == 0) {
                TabZoomHelper zoomHelper = fragment.zoomHelper;
                // Zooms only when the helper allows it and its state is 2; canZoom is cleared at
                // once, so a second run before the listener finishes starts no second zoom.
                if (zoomHelper.canZoom && zoomHelper.state == 2) {
                    zoomHelper.zoomView = fragment.tabContentView;
                    zoomHelper.canZoom = false;
                    EventUtil.post(6005, true);

                    zoomHelper.zoomView.setVisibility(View.VISIBLE);
                    int measuredHeight = zoomHelper.zoomView.getHeight();
                    // Scales about the vertical middle; integer division, e.g. height 1201 gives
                    // pivot 600.
                    zoomHelper.zoomView.setPivotY(measuredHeight / 2);

                    PropertyValuesHolder scalex = PropertyValuesHolder.ofFloat("scaleX", 1f, zoomHelper.zoomScaleX);
                    PropertyValuesHolder scaley = PropertyValuesHolder.ofFloat("scaleY", 1f, zoomHelper.zoomScaleY);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(zoomHelper.zoomView, scalex, scaley).setDuration(300);
                    animator.addListener(new TabZoomAnimListener(zoomHelper));
                    animator.start();

                }

            } else {
                int screenHeight = ScreenUtils.getScreenHeight();
                // The target is 1.1 times the screen height, e.g. a 2000 px screen gives 2200, so
                // the slide ends past the screen bottom; the animator is kept on the fragment.
                fragment.translateAnimator = ObjectAnimator.ofFloat(fragment.tabContentView, "translationY", new float[]{0, screenHeight * 1.1f});
                fragment.translateAnimator.setDuration(250);
                fragment.translateAnimator.addListener(new TabCancelAnimListener(fragment));
                fragment.translateAnimator.start();
            }

        }
    }
}
