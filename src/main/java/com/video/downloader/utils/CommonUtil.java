package com.video.downloader.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;

/**
 * Process, device and sharing helpers.
 */
public class CommonUtil {

    private static final long CLICK_INTERVAL_MS = 500;

    private static long lastClickTime;

    public static String getCurProcessName(Context context) {
        // From API 28 the name is read directly, without the running-process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Null when the pid is not in the list. isMainProcess then returns false.
        return null;
    }

    /**
     * True in the process named like the package (not in the download service's own process).
     */
    public static boolean isMainProcess(Context context) {
        // equals is called on the package name, so a null process name gives false instead of
        // throwing.
        return context.getPackageName().equals(getCurProcessName(context));
    }

    /**
     * False for a tap that comes less than half a second after the last accepted one.
     */
    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        // lastClickTime 0 means no tap has been accepted yet. elapsedRealtime does not jump when
        // the wall clock changes. Example: taps at 1000 and 1300 ms; the second is refused and
        // lastClickTime stays 1000, so a tap at 1500 is accepted.
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * True when the app is installed as part of the system image.
     */
    public static boolean isPreInstallVersion() {
        // False while the holder has no context yet.
        Context context = core.AppContextHolder.getInstance().context;
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isNotchScreen(Activity activity) {
        // getDisplayCutout exists only from API 28, so older versions always report no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        // The root insets are null until the decor view is attached, so this is false before the
        // window shows.
        return decor.getRootWindowInsets() != null && decor.getRootWindowInsets().getDisplayCutout() != null;
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // With a null title the system supplies the chooser's title.
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * The asset path of the bundled icon for a site's shortcut ("shortcut/" + host + ".png"), or
     * null for a url without a host.
     */
    public static String getLocalIconRelativePath(String url) {
        String host = UrlUtil.getHost(url);
        return host.isEmpty() ? null : "shortcut/" + host + ".png";
    }

    /**
     * Closes every screen of the app and ends its process, so the next start reads the settings
     * afresh.
     */
    public static void closeApplication(Activity activity) {
        // The screens are finished first. Killing the process right after ends anything still
        // running in it.
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
