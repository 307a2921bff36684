/*
 * Keeps the static list of promoted apps, built once from string resources when the class loads,
 * and prunes one entry at runtime. The list is a CopyOnWriteArrayList, so readers on other threads
 * and the removal loop each work on consistent snapshots.
 */
package app.adbanner;

import com.mobile.adx.R;

import app.ui.AppUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdAppList {
    /**
     * Loading this class needs AppUtils resource lookup to work already, since the initializer
     * calls getString2 for every entry.
     */
    public static List<AdApp> apps = new CopyOnWriteArrayList<AdApp>() {{
        add(new AdApp(AppUtils.getString2(R.string.adx_trans_title),
                AppUtils.getString2(R.string.adx_trans_dec), "adx_tras.png", "com.translate.language.translator.voice.translation"));
        add(new AdApp(AppUtils.getString2(R.string.adx_pinterest_title),
                AppUtils.getString2(R.string.adx_pinterest_dec), "adx_pin.png", "pin.pinterest.video.downloader.pinterest.downloader"));
        add(new AdApp(AppUtils.getString2(R.string.adx_hotbrowser_title),
                AppUtils.getString2(R.string.adx_hotbrowser_dec), "adx_fiery.png", "hot.fiery.browser"));
        add(new AdApp(AppUtils.getString2(R.string.adx_hotdownloader_title),
                AppUtils.getString2(R.string.adx_hotdownloader_dec), "adx_video.png", "all.video.downloader.video.saver"));
        add(new AdApp(AppUtils.getString2(R.string.adx_starmaker_title),
                AppUtils.getString2(R.string.adx_starmaker_dec), "adx_sm.png", "sing.starmakerinteractive.starmaker.downloader"));
    }};

    /**
     * Removes the StarMaker downloader entry only when the downloader and at least one of the two
     * StarMaker packages are installed; otherwise the list is left as it is.
     */
    public static void removeStarmakerDownloaderIfInstalled() {
        try {
            if (AppUtils.isPackageInstalled("com.starmakerinteractive.starmaker") || AppUtils.isPackageInstalled("com.starmakerinteractive.thevoice")) {
                if (AppUtils.isPackageInstalled("sing.starmakerinteractive.starmaker.downloader")) {
                    // Removing inside this for-each is allowed because the copy-on-write iterator
                    // walks a snapshot and never throws ConcurrentModificationException. Every
                    // entry with the matching package is removed, not just the first.
                    for (AdApp app : AdAppList.apps) {
                        if (app.packageName.equals("sing.starmakerinteractive.starmaker.downloader")) {
                            AdAppList.apps.remove(app);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
