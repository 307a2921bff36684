package com.video.downloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import all.video.downloader.video.saver.R;

/**
 * A settings row: the title and, below it, the current value (its child with id tv_desc).
 */
public class SettingItemView extends LinearLayout {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The row must contain a child with id tv_desc, or the lookup gives null and this throws.
     */
    public void setDescTxt(String text) {
        ((TextView) findViewById(R.id.tv_desc)).setText(text);
    }
}
