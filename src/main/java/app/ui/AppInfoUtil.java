package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;

import core.AppContextHolder;

/**
 * The installed app's own package information.
 */
public class AppInfoUtil {

    /**
     * The app's version code, or 0 when the package information cannot be read.
     */
    public static int getVersionCode() {
        Context context = AppContextHolder.getInstance().context;
        try {
            // versionCode is the int field, deprecated on newer Android in favour of a long
            // version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(e);
            return 0;
        }
    }
}
