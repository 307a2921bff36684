package com.video.downloader.activities.tab;

import android.view.View;

/**
 * The tab switcher's zoom into the selected card (TabShowAnimRunnable): state 0 while the switcher
 * is hidden, 1 while its cards come in, 2 once they are shown and a zoom may start; canZoom is
 * taken by the zoom that starts, so only one runs at a time.
 */
public class TabZoomHelper {

    public final BTabFragment fragment;
    /**
     * false until onShowAnimationDone; a starting zoom takes it.
     */
    public boolean canZoom;
    public int state;
    public View zoomView;
    /**
     * 1 means no scaling; selectTab sets both scales to COLUMNS.
     */
    public float zoomScaleX = 1f;
    public float zoomScaleY = 1f;

    public TabZoomHelper(BTabFragment fragment) {
        this.fragment = fragment;
    }
}
