/*
 * Builds an EventInfo from an event code, an optional string, data and a Bundle, and posts it
 * through EventDispatcher. The shorter overloads pass null for the parts they omit. The one
 * exception is code 4003 with a Play Store web URL, which opens the store app instead of posting.
 */
package com.video.downloader.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.video.downloader.AppApplication;
import com.video.downloader.bean.EventInfo;

import app.ui.LogUtils;

import app.events.EventDispatcher;

public class EventUtil {

    public static void post(int what) {
        post(what, null, null, null);
    }

    public static void post(int what, Bundle bundle) {
        post(what, null, null, bundle);
    }

    public static void post(int what, Object data) {
        post(what, null, data, null);
    }

    public static void post(int what, String whatString) {
        post(what, whatString, null, null);
    }

    public static void post(int what, String whatString, Object data) {
        post(what, whatString, data, null);
    }

    public static void post(int what, String whatString, Bundle bundle) {
        post(what, whatString, null, bundle);
    }

    public static void post(int what, String whatString, Object data, Bundle bundle) {
        if (what == 4003 && whatString != null
                && whatString.startsWith("https://play.google.com/store/apps/")) {
            String marketUrl = whatString.replaceAll("https://play.google.com/store/apps/", "market://");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                intent.setPackage("com.android.vending");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppApplication.getInstance().startActivity(intent);
                return;
            } catch (Exception e) {
                // If the store app cannot be started, the error is logged and the event is posted
                // as usual.
                LogUtils.logError(e);
            }
        }

        EventDispatcher.getInstance().post(new EventInfo(what, whatString, data, bundle));
    }

}
