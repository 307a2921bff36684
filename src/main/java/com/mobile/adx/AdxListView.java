/*
 * A vertically oriented LinearLayout that references the shared AdAppList.apps list and declares
 * icon, title, description and button fields; its constructors set only the orientation and assign
 * none of these view fields.
 */
package com.mobile.adx;

import app.adbanner.AdApp;
import app.adbanner.AdAppList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AdxListView extends LinearLayout {
    public List<AdApp> ads = AdAppList.apps;

    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public Button actionButton;

    public AdxListView(Context context) {
        this(context, null);
    }

    public AdxListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
    }


}
