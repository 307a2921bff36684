package app.tab.anim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import app.ui.ScreenUtils;

import com.video.downloader.activities.tab.BTabFragment;
import com.video.downloader.activities.tab.TabZoomAnimListener;
import com.video.downloader.activities.tab.TabZoomHelper;
import com.video.downloader.utils.EventUtil;

/**
 * Chooses between a zoom animation (showMode 0) and sliding the tab content off screen.
 */
public class TabShowAnimRunnable implements Runnable {

    public final BTabFragment fragment;

    public TabShowAnimRunnable(BTabFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void run() {
        // Nothing runs when the indicator is null.
        if (fragment.rvp_indicator != null) {
            if (fragment.showMode == 0) {
                TabZoomHelper indicator = fragment.zoomHelper;
                // Zooming needs canZoom and state 2; canZoom is cleared at once so a second run
                // cannot start an overlapping zoom.
                if (indicator.canZoom && indicator.state == 2) {
                    indicator.zoomView = fragment.tabContentView;
                    indicator.canZoom = false;
                    EventUtil.post(6005, true);

                    indicator.zoomView.setVisibility(View.VISIBLE);
                    int measuredHeight = indicator.zoomView.getHeight();
                    // Scaling pivots on the vertical centre; integer division, so a height of 801
                    // gives a pivot of 400.
                    indicator.zoomView.setPivotY(measuredHeight / 2);

                    PropertyValuesHolder scalex = PropertyValuesHolder.ofFloat("scaleX", 1f, indicator.zoomScaleX);
                    PropertyValuesHolder scaley = PropertyValuesHolder.ofFloat("scaleY", 1f, indicator.zoomScaleY);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(indicator.zoomView, scalex, scaley).setDuration(300);
                    animator.addListener(new TabZoomAnimListener(indicator));
                    animator.start();

                }

            } else {
                // Moving by 1.1 times the screen height puts the view fully below the screen; for
                // 2000 px it travels 2200 px.
                int screenHeight = ScreenUtils.getScreenHeight();
                fragment.translateAnimator = ObjectAnimator.ofFloat(fragment.tabContentView, "translationY", new float[]{0, screenHeight * 1.1f});
                fragment.translateAnimator.setDuration(250);
                fragment.translateAnimator.addListener(new TabCancelAnimListener(fragment));
                fragment.translateAnimator.start();
            }

        }
    }
}
