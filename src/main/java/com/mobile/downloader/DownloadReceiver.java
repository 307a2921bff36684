/*
 * A broadcast receiver driven by an int action extra: 1 brings up this app's launcher activity,
 * and 2 opens a finished download described by the parcelled download_item bean. Intents without
 * extras, without that key, or with any other action do nothing, and any exception is caught and
 * logged.
 */
package com.mobile.downloader;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import app.download.DownloadHelpers;

import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        try {
            if (extras != null && extras.containsKey("action")) {
                Log.i("DownloadReceiver", "DownloadReceiver, action=" + extras.getInt("action"));
                switch (extras.getInt("action")) {
                    case 1:
                        // Open the app's launcher activity
                        Intent sIntent = new Intent(Intent.ACTION_MAIN);
                        sIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        sIntent.setPackage(context.getPackageName());
                        PackageManager manager = context.getPackageManager();
                        // Resolves launcher activities inside this package only and uses the first
                        // match; if there is none, it logs and stops.
                        List<ResolveInfo> apps = manager.queryIntentActivities(sIntent, 0);
                        if (apps == null || apps.size() == 0) {
                            Log.i("DownloadReceiver", "no launcher specify");
                            return;
                        }
                        Intent fIntent = new Intent();
                        fIntent.setComponent(new ComponentName(context.getPackageName(),
                                apps.get(0).activityInfo.name));
                        // NEW_TASK is needed to start an activity from a receiver context, and
                        // CLEAR_TOP closes activities above an existing instance of the launcher
                        // activity.
                        fIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        fIntent.putExtra("from_notification", true);
                        context.startActivity(fIntent);
                        break;
                    case 2:
                        // The bean is rebuilt through DownloadBean.CREATOR; a missing extra yields
                        // null, which is passed to DownloadHelpers unchanged.
                        DownloadBean download = extras.getParcelable("download_item");
                        DownloadHelpers.openDownloadedFile(context, download);
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("DownloadReceiver", "start download activity failed", e);
        }
    }
}
