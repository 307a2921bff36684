/*
 * A horizontal row of equally wide TextViews, one per title, kept in step with a pager in both
 * directions. A tap on a title moves the pager, and the pager's page-selected callback recolours
 * the titles through setCurrentIndex. setTabTitles reads the pager's current page to mark a title,
 * so setViewPager should come first; otherwise title 0 is marked.
 */
package com.video.downloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.video.downloader.widget.hisfav.BHViewPager;

import java.util.ArrayList;

import all.video.downloader.video.saver.R;
import app.ui.AppUtils;

/**
 * A strip of tab titles over a pager: a tap on a title shows its page, and the page shown marks
 * its title.
 */
public class CommonTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    public ViewPager viewPager;
    /**
     * Zero until set; setTabTitles then falls back to the layout dimension.
     */
    public int textSize;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(BHViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
    }

    /**
     * The titles' text size in pixels.
     */
    public void setTextSize(int size) {
        textSize = size;
        // Every child is a TextView, because setTabTitles is the only place that adds them.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTabTitles(ArrayList<String> titles) {
        // Earlier titles and their click handlers are dropped.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly: three titles on 900 px get 300 px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // A size set earlier is kept when the titles are replaced.
        setTextSize(textSize > 0 ? textSize : getResources().getDimensionPixelSize(R.dimen.bh_function_title_size));
        setCurrentIndex(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setCurrentIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // An index outside 0 to count - 1, such as -1, leaves every title unmarked.
            tab.setSelected(i == index);
            tab.setTextColor(AppUtils.getColor(i == index ? R.color.base_text_light_color : R.color.search_hint_color));
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentIndex(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
