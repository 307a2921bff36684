/*
 * Reads the search engine list from a JSON array asset under searchengine/, whose objects carry
 * id, t, u and icon fields. Resolves the current engine from the index stored by
 * DownloadDirHelper. getCurrentEnginesJSON matches that index against each entry's id, and the
 * name, URL and icon getters build on it, falling back to Google values when the lookup fails.
 * initSearchEngine chooses a first default only once, guarded by a preference flag.
 */
package com.video.downloader.utils;

import all.video.downloader.video.saver.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mobile.utils.SPUtils;

import app.config.DownloadDirHelper;

import app.ui.AppUtils;
import app.ui.LogUtils;

import core.AppContextHolder;

public class SearchEngineUtil {

    public static final String SEARCH_ENGINE_ICON = "searchengine/";


    /**
     * A null icon makes icon.length throw, which lands in the catch and yields the bundled Google
     * drawable instead.
     */
    public static Bitmap getCurrentEngineBitmap() {
        try {
            byte[] icon = getCurrentEngineIcon();
            return BitmapFactory.decodeByteArray(icon, 0, icon.length);
        } catch (Exception e) {
            e.printStackTrace();
            return BitmapFactory.decodeResource(AppUtils.getResources(), R.drawable.icon_google);
        }
    }

    /**
     * Returns null when no engine matches or the icon asset cannot be read, since the resulting
     * exception is caught here.
     */
    public static byte[] getCurrentEngineIcon() {
        try {
            JSONObject job = getCurrentEnginesJSON();


            return AppUtils.readAssetBytes(SEARCH_ENGINE_ICON + job.getString("icon"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On any failure, including no entry matching the stored index, resets the stored engine to 0
     * and returns Google.
     */
    public static String getCurrentEngineName() {
        try {
            JSONObject job = getCurrentEnginesJSON();
            return job.getString("t");
        } catch (Exception e) {
            e.printStackTrace();
            DownloadDirHelper.setSearchEngine(0);
        }
        return "Google";
    }

    /**
     * Fails the same way as the name getter: it resets the stored engine to 0 and returns a fixed
     * Google search URL.
     */
    public static String getCurrentEngineUrl() {
        try {
            JSONObject job = getCurrentEnginesJSON();
            return job.getString("u");
        } catch (Exception e) {
            e.printStackTrace();
            DownloadDirHelper.setSearchEngine(0);
        }
        return "http://www.google.com.ng/m/search?hl=en&q=%s";
    }

    /**
     * Returns the names in array order, so position i here matches getEngineIconByIndex(i).
     * Returns null if the asset cannot be read or parsed.
     */
    public static String[] getCurrentEnginesArrayName() {
        String[] result = null;
        try {
            JSONArray jaryAllIcons = getSearchEngineJSON();
            result = new String[jaryAllIcons.size()];
            for (int i = 0; i < jaryAllIcons.size(); i++) {
                JSONObject job = jaryAllIcons.getJSONObject(i);
                result[i] = job.getString("t");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches by the id field, not by array position. Returns null when nothing matches or when an
     * entry lacks an id, because the unboxing throws and is caught.
     */
    public static JSONObject getCurrentEnginesJSON() {
        try {
            int index = DownloadDirHelper.getSearchEngine();
            JSONArray jaryAllIcons = getSearchEngineJSON();
            for (int i = 0; i < jaryAllIcons.size(); i++) {
                JSONObject job = jaryAllIcons.getJSONObject(i);
                if (job.getInteger("id") == index) {
                    return job;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * position is the array index, not an engine id, unlike the lookup used for the current
     * engine.
     */
    public static byte[] getEngineIconByIndex(int position) {
        try {
            JSONArray jaryAllIcons = getSearchEngineJSON();
            JSONObject job = jaryAllIcons.getJSONObject(position);

            return AppUtils.readAssetBytes(SEARCH_ENGINE_ICON + job.getString("icon"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getEngineIcon(String icon) {
        try {
            return AppUtils.readAssetBytes(SEARCH_ENGINE_ICON + icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getSearchEngineJSON() {
        try {
            String sIcons = AppUtils.readAssetText(SEARCH_ENGINE_ICON + "engine");
            return JSON.parseArray(sIcons);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the Baidu suggestion endpoint when the current URL contains baidu or sogou, and
     * Google's otherwise. Each check rereads and reparses the engine asset.
     */
    public static String getSearchSuggestionUrl() {

        return getCurrentEngineUrl().contains("baidu") || getCurrentEngineUrl().contains("sogou")
               ? "http://suggestion.baidu.com/su?action=opensearch&ie=utf8&wd=%s"
               : "https://www.google.com/complete/search?client=android&q=%s";
    }

    private static final String INIT_FLAG = "search_engines_init";

    /**
     * A stored engine above 0 counts as an existing choice, so the flag is set and detection is
     * skipped. Otherwise, on the first run only, a locale language containing "ru" selects the
     * entry named Yandex; any other case stores 0.
     */
    public static void initSearchEngine() {
        if (DownloadDirHelper.getSearchEngine() > 0) {
            SPUtils.put(INIT_FLAG, true);
        }
        if (SPUtils.getBoolean(INIT_FLAG)) {
            return;
        }
        int res = 0;
        try {
            boolean isRussia =
                AppContextHolder.getInstance().context.getResources().getConfiguration()
                    .locale.getLanguage().contains("ru");

            if (isRussia) {
                JSONArray jaryAllIcons = getSearchEngineJSON();
                for (int i = 0; i < jaryAllIcons.size(); i++) {
                    JSONObject job = jaryAllIcons.getJSONObject(i);
                    int id = job.getInteger("id");
                    if (job.getString("t").equals("Yandex")) {
                        res = id;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadDirHelper.setSearchEngine(res);
        SPUtils.put(INIT_FLAG, true);
    }

    /**
     * A negative index removes the search_engines preference; any other value is stored as given.
     * Exceptions are only logged.
     */
    public static void setDefaultEngine(int index) {
        try {
            if (index < 0) {
                SPUtils.clear("search_engines");
            } else {
                SPUtils.put("search_engines", index);
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }
}
