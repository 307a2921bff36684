package com.video.downloader.widget;

import android.content.Context;
import android.widget.Toast;

import all.video.downloader.video.saver.R;

/**
 * Tells how many ads were blocked on the page.
 */
public class AdBlockToast {

    public static void showToast(Context context, int count) {
        // count is passed twice: once to pick the plural form and once as the format argument.
        Toast.makeText(context, context.getResources().getQuantityString(R.plurals.ad_block_count, count, count),
                Toast.LENGTH_SHORT).show();
    }
}
