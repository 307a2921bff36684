/*
 * getInstance replaces the static field with a new instance each time; show then displays a long
 * toast and clears the field 3500 ms later, about the length of a LENGTH_LONG toast. The clear
 * happens only if the field still holds the same instance, so a newer one is never wiped by an
 * older timer.
 */
package com.video.downloader.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mobile.downloader.DownloadBean;

import all.video.downloader.video.saver.R;

/**
 * Says a download has finished. Only one shows at a time: downloadCompleteToast is the one
 * showing, null again once it is gone.
 */
public class DownloadCompleteToast {

    public static DownloadCompleteToast downloadCompleteToast;

    public final Context context;

    public DownloadCompleteToast(Context context) {
        this.context = context;
    }

    public static DownloadCompleteToast getInstance(Context context) {
        downloadCompleteToast = new DownloadCompleteToast(context);
        return downloadCompleteToast;
    }

    public void show(DownloadBean download) {
        Toast.makeText(context, context.getString(R.string.download_complete_toast, download.fileName), Toast.LENGTH_LONG).show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A toast shown later has taken the field; clearing it here would mark that one as
                // gone.
                if (downloadCompleteToast == DownloadCompleteToast.this) {
                    downloadCompleteToast = null;
                }
            }
        }, 3500);
    }
}
