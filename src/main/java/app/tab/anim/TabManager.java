/*
 * Keeps one shared list of WebTab objects, with a current index and a cap of 16 tabs. A tab may
 * exist without a web view, and selectTab builds that view when the tab is first shown, restoring
 * it from a parcel file saved for that slot. Inserting and removing tabs shift those per-slot
 * files and the "restore_title" JSON array so they stay aligned with tab positions. A half-size
 * view capture kept in previewBitmap is JPEG-encoded and handed to start-page tabs.
 */
package app.tab.anim;

import all.video.downloader.video.saver.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import app.storage.HistoryDao;
import app.ui.AppUtils;
import app.ui.LogUtils;

import com.mobile.utils.SPUtils;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.webcore.MixedWebView;
import com.video.downloader.widget.XToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TabManager {
    /**
     * Used as a directory: getCacheFile creates it and stores one file per tab slot inside it.
     */
    public static final File historyCacheFile = AppUtils.joinPath(AppUtils.getFilesDir(), "tab_history_cache_file");
    public static final File imageCacheFile = AppUtils.joinPath(AppUtils.getFilesDir(), "tab_image_cache_file");
    public static TabManager instance = null;
    public Context context;
    /**
     * A value of -1 means no tab is selected; getCurrentTab then returns null.
     */
    public int currentIndex = -1;
    public List<WebTab> tabs = new ArrayList<WebTab>();
    public boolean isLoaded = false;

    public TabManager(Context _context) {
        context = _context;
    }

    public Bitmap previewBitmap = null;

    /**
     * Static, so it needs no instance; it wipes the stored index and count keys and both cache
     * paths. It clears history only when the exit setting is true.
     */
    public static void clearSavedState() {
        SPUtils.clear("tab_index");
        SPUtils.clear("tab_count");
        AppUtils.deleteFile(historyCacheFile);
        AppUtils.deleteFile(imageCacheFile);
        if (SPUtils.getBoolean("settings_exit_clear_history", false)) {
            HistoryDao.getInstance().clearForUser();
        }
    }

    /**
     * Double-checked lock: only the first caller's context is kept, and later arguments are
     * ignored.
     */
    public static TabManager getInstance(Context con) {
        if (instance == null) {
            synchronized (TabManager.class) {
                if (instance == null) {
                    instance = new TabManager(con);
                }
            }
        }
        return instance;
    }

    /**
     * Draws the view into a bitmap and returns a copy scaled to half size.
     */
    public Bitmap captureView(View v) {
        Bitmap b = null;
        if (v == null) {
            return null;
        }
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            return null;
        }
        try {
            // Full-size drawing into RGB_565, then a filtered 0.5 scale: a 1080x1920 view gives a
            // 540x960 bitmap.
            float scale = 0.5f;
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(b);
            v.draw(c);
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            // The full-size bitmap is always recycled, even on failure. Only the scaled copy
            // escapes.
            if (b != null) {
                b.recycle();
            }
        }

        return null;
    }

    /**
     * Nulling after recycle keeps getPreviewBytes from compressing a recycled bitmap.
     */
    public void recyclePreview() {
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    public byte[] getPreviewBytes() {
        if (previewBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // JPEG at quality 60. Returns null when there is no preview or compression throws.
                previewBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                return baos.toByteArray();
            } catch (Exception ignore) {
            }
        }

        return null;
    }

    public void setPreviewBytes(byte[] bytes) {
        if (tabs != null) {
            for (WebTab tab : tabs) {
                if (tab.isStartPage()) {
                    // Every start-page tab gets the same array instance.
                    tab.pageData = bytes;
                }
            }
        }
    }

    public synchronized void clearTabs() {
        if (tabs != null) {
            for (WebTab tab : tabs) {
                tab.destroy();
            }
            // Tabs are destroyed before removal; cache files and stored titles are left as they
            // are.
            tabs.removeAll(tabs);
        }
        currentIndex = -1;
    }

    public synchronized boolean addTab(String url) {
        // Same limit as isTabLimitReached. currentIndex is not changed here, so the new tab is
        // added but not selected.
        if (tabs.size() < 16) {
            WebTab tab = new WebTab(context, url);
            // Inserts right after the current tab; with currentIndex at -1 this is position 0.
            shiftSavedStates(url);
            tabs.add(currentIndex + 1, tab);
            // Posts two event codes after every successful add.
            EventUtil.post(5003);
            EventUtil.post(5021);
            return true;
        }
        XToast.showToast(R.string.tab_max_window_limit);
        return false;
    }

    public int savedIndex = -1;
    public boolean isRestoring = false;

    public synchronized void insertTab(String url) {
        if (getTabCount() < 16) {
            WebTab tab = new WebTab(context, url);
            shiftSavedStates(url);
            // The new tab takes the slot after the current one and becomes current; from -1 it
            // lands at 0.
            currentIndex = currentIndex + 1;
            tabs.add(currentIndex == -1 ? 0 : currentIndex, tab);
            EventUtil.post(4001);
        } else {
            XToast.showToast(R.string.tab_max_window_limit);
        }
    }

    /**
     * Makes room for a tab inserted right after the current one: the saved states of the later
     * tabs move up one slot, and the new tab's url goes into the saved titles after the current
     * one's.
     */
    private void shiftSavedStates(String url) {
        if (currentIndex >= 0) {
            int start = tabs.size() - 1;
            int delta = 1;
            boolean unloaded = false;
            // Walks downward so each higher slot is vacated before a lower file moves into it.
            // With 4 tabs and currentIndex 1, file 3 goes to 4, then file 2 goes to 3. Only tabs
            // without a web view are moved.
            for (int i = start; i > currentIndex; i--) {
                WebTab web = tabs.get(i);
                if (web.webView == null) {
                    unloaded = true;
                    if (historyCacheFile.exists()) {
                        File oldCacheFile = getCacheFile(i);
                        if (oldCacheFile.exists()) {
                            File newCacheFile = getCacheFile(i + delta);
                            if (AppUtils.copyFile(oldCacheFile, newCacheFile)) {
                                AppUtils.deleteFile(oldCacheFile);
                            }
                        }
                    }
                }
            }
            if (unloaded) {
                try {
                    JSONArray titleArray = new JSONArray(SPUtils.getString("restore_title"));
                    if (currentIndex < titleArray.length()) {
                        // Grows the array by one, shifting right. [a,b,c] with currentIndex 0
                        // becomes [a,url,b,c] after the put below.
                        for (int i = titleArray.length(); i > currentIndex + 1; i--) {
                            titleArray.put(i, titleArray.get(i - 1));
                        }
                        titleArray.put(currentIndex + 1, url);
                    }
                    SPUtils.put("restore_title", titleArray.toString());
                } catch (JSONException e) {
                    LogUtils.logError(e);
                }
            }
        }
    }

    /**
     * One Bundle per tab, in order; tabs without a web view give an empty Bundle, so list
     * positions match tab positions.
     */
    public List<Bundle> saveTabStates() {
        List<Bundle> stateList = new ArrayList<Bundle>();
        if (tabs != null && tabs.size() > 0) {
            for (int i = 0; i < tabs.size(); i++) {
                WebTab tab = tabs.get(i);
                Bundle tabData = new Bundle();
                if (tab.webView != null) {
                    tab.webView.saveState(tabData);
                }
                stateList.add(tabData);
            }
        }
        return stateList;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public WebTab getCurrentTab() {
        if (currentIndex >= 0 && currentIndex < tabs.size()) {
            return tabs.get(currentIndex);
        }
        return null;
    }

    public MixedWebView getCurrentWebView() {
        if (tabs != null && tabs.size() > 0) {
            WebTab tab = getCurrentTab();
            if (tab != null) {
                return tab.webView;
            }
        }

        return null;
    }

    /**
     * The file is named by the decimal slot number, e.g. 3 gives "3". The directory is created on
     * every call.
     */
    public File getCacheFile(int id) {
        File cDir = historyCacheFile;
        cDir.mkdirs();
        return AppUtils.joinPath(cDir, String.valueOf(id));
    }

    public synchronized void removeTab(int idx) {
        if (tabs.size() > idx) {
            // The removed slot's file is deleted, then later files move down one. This runs in
            // ascending order, so each lower slot is free before it is filled. The title at idx is
            // dropped to match.
            if (historyCacheFile.exists()) {
                File oldCacheFile = getCacheFile(idx);
                oldCacheFile.delete();
                for (int i = idx + 1; i < tabs.size(); i++) {
                    oldCacheFile = getCacheFile(i);
                    if (oldCacheFile.exists()) {
                        File newCacheFile = getCacheFile(i - 1);
                        if (AppUtils.copyFile(oldCacheFile, newCacheFile)) {
                            AppUtils.deleteFile(oldCacheFile);
                        }
                    }
                }
                try {
                    JSONArray titleArray = new JSONArray(SPUtils.getString("restore_title"));
                    if (idx < titleArray.length()) {
                        titleArray.remove(idx);
                    }
                    SPUtils.put("restore_title", titleArray.toString());
                } catch (JSONException e) {
                    LogUtils.logError(e);
                }
            }
            final WebTab tab = tabs.get(idx);
            tab.destroy();
            tabs.remove(idx);
            int curIndex = 0;
            // Keeps the selection on the same tab. With current 2: removing 3 selects 2, removing
            // 1 or 2 selects 1. Removing tab 0 while it is current selects the new tab 0.
            if (idx > currentIndex) {
                curIndex = currentIndex;
            } else {
                if (currentIndex <= 0) {
                    curIndex = 0;
                } else {
                    curIndex = currentIndex - 1;
                }
            }
            // Out of range when the list is now empty, so selectTab does nothing and the check
            // below resets currentIndex.
            selectTab(curIndex);
        }
        if (tabs.size() == 0) {
            currentIndex = -1;
        }
    }

    public boolean isTabLimitReached() {
        return getTabCount() >= 16;
    }

    public void selectTab(int idx) {
        if (tabs.size() > idx) {
            currentIndex = idx;
            final WebTab tab = tabs.get(idx);
            // Only a tab without a web view is rebuilt, so its saved state is applied once.
            if (tab.webView == null) {
                idx = currentIndex;
                Bundle tbBundle = null;
                Parcel parcel = null;
                try {
                    if (historyCacheFile.exists()) {
                        File cacheFile = getCacheFile(idx);
                        if (cacheFile.exists()) {
                            byte[] data = AppUtils.readFileBytes(cacheFile);
                            // The file is deleted as soon as it is read, so it is used only once
                            // even if unmarshalling fails.
                            AppUtils.deleteFile(cacheFile);
                            parcel = Parcel.obtain();
                            parcel.unmarshall(data, 0, data.length);
                            parcel.setDataPosition(0);
                            tbBundle = parcel.readParcelable(Bundle.class.getClassLoader());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logError(e);
                } finally {
                    if (parcel != null) {
                        parcel.recycle();
                    }
                }
                // An empty bundle gives a fresh view. Otherwise the bundle is passed to the view;
                // it is null when no file existed or reading failed.
                if (tbBundle != null && tbBundle.size() == 0) {
                    tab.webView = new MixedWebView(tab.context);
                } else {
                    tab.webView = new MixedWebView(tab.context, tbBundle);
                }
                // Listeners are attached to the newly created view, after it exists.
                tab.initListener();
            }
        }
    }

}
