package com.video.downloader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The store page of an app ("rate us").
 */
public class ChannelUtil {

    public static void rateUs(Context context) {
        rateUs(context, context.getPackageName());
    }

    /**
     * Opens the Play Store page of the package; without the Play Store app, its web page.
     */
    public static void rateUs(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Pins the Play Store app, so another app that also handles market: links is not chosen.
        intent.setPackage("com.android.vending");
        // Starting an activity from a non-activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Drops the package pin so that any browser can open the web page. If nothing can,
            // this second start throws too.
            intent.setPackage(null);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
