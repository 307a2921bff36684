/*
 * A ViewPager subclass with no behaviour of its own; its two constructors, one for code and one
 * for layout inflation, pass straight to ViewPager.
 */
package com.video.downloader.widget.hisfav;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's pager (the downloads screen's tabs).
 */
public class BHViewPager extends ViewPager {

    public BHViewPager(Context context) {
        super(context);
    }

    public BHViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
