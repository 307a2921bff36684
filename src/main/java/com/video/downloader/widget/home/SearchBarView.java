/*
 * Inflates the home search bar layout into this LinearLayout, keeps its engine icon and input
 * field, and colours the field for day or night mode when it is built. This class sets neither the
 * colour nor the icon anywhere else, so onNightModel must be called again after the mode changes
 * and onResume whenever the screen comes back.
 */
package com.video.downloader.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.video.downloader.utils.SearchEngineUtil;

import all.video.downloader.video.saver.R;
import app.config.DownloadDirHelper;
import app.ui.AppUtils;

/**
 * The home page's search bar: the current search engine's icon and the field that opens the
 * search screen.
 */
public class SearchBarView extends LinearLayout {

    public ImageView engineIcon;
    public View homeInput;

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true this view becomes the parent of the layout's views, which is why
        // the findViewById calls below can find them in it.
        LayoutInflater.from(context).inflate(R.layout.layout_home_search_bar, this, true);
        engineIcon = findViewById(R.id.iv_search_engine);
        homeInput = findViewById(R.id.tv_home_input);
        onNightModel();
    }

    public View getHomeInput() {
        return homeInput;
    }

    public void onNightModel() {
        homeInput.setBackgroundColor(AppUtils.getColor(DownloadDirHelper.isNightMode()
                ? R.color.search_bar_night_color : R.color.search_bar_color));
    }

    /**
     * Shows the search engine chosen now.
     */
    public void onResume() {
        // The bitmap is read anew on each call, so a change of engine shows up the next time the
        // screen resumes.
        engineIcon.setImageBitmap(SearchEngineUtil.getCurrentEngineBitmap());
    }
}
