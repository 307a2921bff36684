/*
 * Static helpers over shared-preference keys for browser and download settings. Getters read one
 * key with a fallback default. Most setters write the key and then post a numeric event through
 * EventUtil, so listeners can re-read the value. The download-directory group turns the stored
 * path into a usable File, falls back to platform directories and clears the key when the path
 * cannot be used, and resetDownloadPath hands the result to the DownloadManager config. The
 * night-mode and full-screen setters also change the live resource Configuration or the window
 * flags.
 */
package app.config;

import all.video.downloader.video.saver.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.download.SendConfigTask;

import com.mobile.downloader.DownloadConfig;
import com.mobile.utils.SPUtils;
import com.video.downloader.utils.CommonUtil;
import com.video.downloader.utils.EventUtil;

import java.io.File;

import app.ui.AppUtils;
import app.ui.LogUtils;

import core.AppContextHolder;

import com.mobile.downloader.DownloadManager;

public class DownloadDirHelper {

    /**
     * return if ua selected
     */
    public static boolean isUaSelected() {
        // Returns false when the key has never been written.
        return SPUtils.getBoolean("settings_ua_selected_v1", false);
    }

    /**
     * set ua selected.
     */
    public static void setUaSelected(boolean isSelected) {
        SPUtils.put("settings_ua_selected_v1", isSelected);
        // The event is posted after the write, so a listener that calls isUaSelected already sees
        // the new value.
        EventUtil.post(5012);
    }

    /**
     * Seven entries; position 2, which matches the default of getFontSelected, holds 100.
     */
    public static final int[] fontSizes = new int[]{60, 80, 100, 120, 140, 160, 180};

    public static final String[] clearDataItems = new String[]{
            "clear_browsing_history",
            "clear_input_history",
            "clear_cache",
            "clear_cookies_and_site_data",
            "clear_auto_fill_data",
            "clear_saved_password",
    };

    public static final String[] sideKeyFunctions = new String[]{
            "page_button",
            "volume_side_key"
    };

    public static int getFontSelected() {
        // The default index 2 is used until a font choice has been stored.
        return SPUtils.getInt("settings_font_selected", 2);
    }

    public static void setFontSelected(int fontIndex) {
        SPUtils.put("settings_font_selected", fontIndex);
        EventUtil.post(5008);
    }

    public static boolean isDoNotTrack() {
        return SPUtils.getBoolean("do_not_track", false);
    }

    public static void setDoNotTrack(boolean isChecked) {
        SPUtils.put("do_not_track", isChecked);
    }

    public static boolean isFullScreen() {
        return SPUtils.getBoolean("settings_full_screen", false);
    }

    public static void setFullScreen(Activity activity, boolean isCheck) {
        // The preference and the event are written before the notch check, so a notch screen still
        // records the choice even though its window flags are left as they are.
        SPUtils.put("settings_full_screen", isCheck);
        EventUtil.post(5020);
        if (CommonUtil.isNotchScreen(activity)) {
            // Notch screens keep their window flags unchanged
            return;
        }
        if (isCheck) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isIncognito() {
        // Uses the one-argument SPUtils overload, so the default comes from SPUtils and not from
        // an explicit value here.
        return SPUtils.getBoolean("settings_incognito");
    }

    public static void setIncognito(boolean isChecked) {
        SPUtils.put("settings_incognito", isChecked);
        EventUtil.post(5019);
    }

    public static boolean isNightMode() {
        return SPUtils.getBoolean("settings_night_mode");
    }

    public static void setNightMode(Context context, boolean isNightMode) {
        // The night bits are applied twice: first to the application context's resources, then to
        // the given context's. This way both resource sets report the new mode.
        DisplayMetrics displayMetrics = AppContextHolder.getInstance().context.getResources().getDisplayMetrics();
        Configuration config = AppContextHolder.getInstance().context.getResources().getConfiguration();
        // Clears only the bits under UI_MODE_NIGHT_MASK and then ORs in YES or NO, so the other
        // uiMode bits, such as the UI type, are kept.
        config.uiMode = config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK | (isNightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        AppContextHolder.getInstance().context.getResources().updateConfiguration(config, displayMetrics);
        // The preference and event 5016 are written only when the stored value differs. After the
        // first block has stored the new value, the identical check below finds a match and posts
        // nothing.
        if (SPUtils.getBoolean("settings_night_mode") != isNightMode) {
            SPUtils.put("settings_night_mode", isNightMode);
            EventUtil.post(5016);
        }

        displayMetrics = context.getResources().getDisplayMetrics();
        config = context.getResources().getConfiguration();
        config.uiMode = config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK | (isNightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        context.getResources().updateConfiguration(config, displayMetrics);
        if (SPUtils.getBoolean("settings_night_mode") != isNightMode) {
            SPUtils.put("settings_night_mode", isNightMode);
            EventUtil.post(5016);
        }
    }


    public static String getLanguageName() {
        // An absent or empty stored name means the device language, shown as a localized string.
        if (TextUtils.isEmpty(SPUtils.getString("language_name", ""))) {
            return AppUtils.getString2(R.string.s_settings_language_device_language);
        } else {
            return SPUtils.getString("language_name", "English");
        }
    }


    public static boolean isAdBlockEnabled() {
        return SPUtils.getBoolean("settings_ad_block", true);
    }

    /**
     * A shared setter for any boolean key. Every key written here posts the same event 5011, so
     * listeners cannot tell from the event which key changed.
     */
    public static void setBooleanSetting(String key, boolean checked) {
        SPUtils.put(key, checked);
        EventUtil.post(5011);
    }

    public static boolean isDownloadResourceSniffer() {
        return SPUtils.getBoolean("download_resource_sniffer", true);
    }

    public static void setBrightness(boolean checked) {
        SPUtils.put("settings_brightness", checked);
        EventUtil.post(8003);
    }

    public static void markShortcutInitialized() {
        // Only ever set to true; nothing in this class clears it.
        SPUtils.put("short_cut_init", Boolean.TRUE);
    }

    public static void setSearchEngine(int searchEngine) {
        SPUtils.put("search_engines", searchEngine);
        EventUtil.post(5013);
    }


    public static File getDownloadDir() {
        // Resolution order: a stored path that exists or can be created is returned as it is. If
        // creating it fails, the key is cleared and the public Downloads directory is used. With
        // no stored path, the app's private files directory is used above Android Q, and public
        // Downloads otherwise. Any exception also clears the key and falls back to public
        // Downloads.
        String path = SPUtils.getString("download_path");
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        // The key is cleared so that the next call takes the no-path branch
                        // instead of retrying the same path.
                        SPUtils.clear("download_path");
                        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    }
                }
                // directory exists or was created
                return file;
            } else {
                // The check is strictly greater than Q, so Q itself still gets the public
                // Downloads directory.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    return AppContextHolder.getInstance().context.getFilesDir();
                }
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }
        } catch (Exception e) {
            LogUtils.logError(e);
            SPUtils.clear("download_path");
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
    }

    public static boolean hasDownloadPath() {
        String path = SPUtils.getString("download_path");
        if (!TextUtils.isEmpty(path)) {
            // Only checks that the path exists; unlike getDownloadDir, it never creates it.
            return new File(path).exists();
        }
        return false;
    }

    // download task count
    public static void setDownloadTaskNum(int num) {
        SPUtils.put("download_task_num", num);
    }

    public static int getDownloadTaskNum() {
        // Defaults to 2 when no count has been stored.
        return SPUtils.getInt("download_task_num", 2);
    }

    /**
     * Resets the stored download path and hands the default directory to the downloader.
     */
    public static void resetDownloadPath() {
        // An empty string makes getDownloadDir take its no-path branch, so dir becomes the
        // platform default.
        SPUtils.put("download_path", "");
        String dir = getDownloadDir().getAbsolutePath();
        DownloadManager manager = DownloadManager.getInstance();
        DownloadConfig config = manager.config;
        // When the downloader has no config yet, only the preference is reset.
        if (config != null) {
            config.downloadDir = dir;
            // Updates the config in place, then has SendConfigTask run on the manager's executor
            // rather than on the caller's thread.
            manager.executor.execute(new SendConfigTask(manager));
        }
    }

    public static boolean isFullVersion() {
        return SPUtils.getBoolean("settings_full_version", false);
    }

    public static boolean isThirdPartyDownloader() {
        return SPUtils.getBoolean("third_party_downloader", false);
    }

    public static int getPicMode() {
        // No explicit default; the SPUtils overload supplies it.
        return SPUtils.getInt("pic_mode");
    }

    public static int getSearchEngine() {
        return SPUtils.getInt("search_engines", 0);
    }

    public static int getTabShowStyle() {
        return SPUtils.getInt("tab_show_style", 1);
    }

}
