/*
 * Both overloads toast with the context held by AppContextHolder; the int form resolves the string
 * on the calling thread and hands the text to the String form. That form shows the toast at once
 * when already on the main thread and otherwise posts it there.
 */
package com.video.downloader.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import core.AppContextHolder;

/**
 * Short toasts from any thread; they are shown on the main thread.
 */
public class XToast {

    public static void showToast(int resId) {
        showToast(AppContextHolder.getInstance().context.getString(resId));
    }

    public static void showToast(final String text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The context is read when the toast runs, not when it is queued.
                Toast.makeText(AppContextHolder.getInstance().context, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
