/*
 * Clears the browsing data chosen in a clear-data dialog. run walks the dialog rows and skips
 * unselected ones. It matches each row's display text against localized setting labels to pick an
 * action: history, input history, web cache with geolocation permissions, cookies, form data, or
 * saved passwords together with preferences whose keys start with js_interface_. Afterwards it
 * posts an event through EventUtil. If cookies were cleared, it schedules ClearAndRestartRunnable
 * on the main handler to reset the tabs and reopen MainActivity.
 */
package app.settings;

import all.video.downloader.video.saver.R;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;

import app.tab.anim.TabManager;
import app.ui.AppUtils;
import app.storage.HistoryDao;
import app.storage.InputRecentDao;

import com.video.downloader.AppApplication;
import com.video.downloader.activities.MainActivity;
import com.video.downloader.activities.settings.ClearDataActivity;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.webcore.MixedWebView;
import com.video.downloader.widget.dialog.InDialogListItem;

import java.util.List;
import java.util.Set;

import core.AppContextHolder;

public class ClearDataRunnable implements Runnable {
    public final ClearDataActivity activity;
    /**
     * Raw list of dialog rows; run treats each element as an InDialogListItem, so an element of
     * another type fails the cast inside the try.
     */
    public final List list;

    public ClearDataRunnable(ClearDataActivity activity, List list) {
        super();
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run() {
        // Any exception, including a failed row cast, ends the run silently: the remaining rows,
        // the event post and the tab reset are all skipped.
        try {
            boolean needClearColseTab = false;
            // The current web view is fetched once. When there is none, the cache, cookie, form
            // and password clearing on it is skipped, but history, input history and the
            // preference cleanup still run.
            MixedWebView w = TabManager.getInstance(activity).getCurrentWebView();
            for (InDialogListItem item : (List<InDialogListItem>) list) {
                //如果某一行没有被选择, 跳过这一行
                if (item.getSelectId() < 0) {
                    // An unselected row is skipped; the selected rows after it are still cleared.
                    continue;
                }
                String name = item.getDisplayStr();
                //判断是否选中历史记录
                if (TextUtils.equals(name, AppUtils.getString2(R.string.s_settings_clear_browsering_history))) {
                    HistoryDao.getInstance().clearForUser();
                }
                //判断是否选中输入历史记录
                if (TextUtils.equals(name, AppUtils.getString2(R.string.s_settings_clear_input_history))) {
                    InputRecentDao.getInstance().clearForUser();
                }
                //判断是否选择了清理缓存
                if (TextUtils.equals(name, AppUtils.getString2(R.string.s_settings_clear_cache))) {
                    if (w != null) {
                        w.clearCache();
                        // Geolocation permissions are cleared only together with the cache, and
                        // only when a web view exists.
                        GeolocationPermissions geo = GeolocationPermissions.getInstance();
                        geo.clearAll();
                    }
                }
                //判断是否选择了 清理Cookie
                if (TextUtils.equals(name, AppUtils.getString2(R.string.s_settings_clear_cookies_and_site_data))) {
                    if (w != null) {
                        // The flag is set only when cookies were actually cleared on a web view,
                        // and it is what later triggers the tab reset.
                        needClearColseTab = true;
                        w.clearCookies(activity);
                    }
                }
                //清理自动填写数据
                if (TextUtils.equals(name, AppUtils.getString2(R.string.s_settings_clear_auto_fill_data))) {
                    if (w != null) {
                        w.clearFormData(activity);
                    }
                }
                //清理保存的密码
                if (TextUtils.equals(name, AppUtils.getString2(R.string.s_settings_clear_saved_passwords))) {
                    if (w != null) {
                        w.clearPassword(activity);
                    }
                    // This runs even without a web view: every key starting with js_interface_ is
                    // removed, each with its own apply.
                    Set<String> keys = AppContextHolder.getInstance().getPreferences().getAll().keySet();
                    for (String key : keys) {
                        if (key.startsWith("js_interface_")) {
                            AppContextHolder.getInstance().getPreferences().edit().remove(key).apply();
                        }
                    }
                }
            }
            // Reached only if no step threw, and it runs even when no row was selected.
            EventUtil.post(5025);
            //关闭所有窗口,并打开新的空标签页
            if (needClearColseTab) {
                AppApplication.mainHandler.post(new ClearAndRestartRunnable());
            }
        } catch (Exception ignore) {
            //ignore
        }
    }

    /**
     * Run on the main handler, it replaces all tabs with a single tab on the bundled start page
     * and reopens MainActivity.
     */
    private class ClearAndRestartRunnable implements Runnable {
        @Override
        public void run() {
            TabManager.getInstance(activity).clearTabs();
            TabManager.getInstance(activity).insertTab("file:///android_asset/start.html");
            //关闭所有窗口,并打开新的空标签页
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            // Passing 0 for both animations suppresses the transition.
            activity.overridePendingTransition(0, 0);
        }
    }
}
