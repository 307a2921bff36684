/*
 * Sets up process-wide state at app start. attachBaseContext records the instance and a
 * language-adjusted context in AppContextHolder. onCreate then replaces that context with the
 * application itself and, in the main process only, starts analytics, a locale-change receiver,
 * the video player, the download manager and ads. Other processes get only their own WebView data
 * directory and the log level. The static executor and main-thread handler are shared by any
 * caller in the process.
 */
package com.video.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import app.download.DownloadStorage;

import com.google.android.ump.ConsentInformation;
import com.mobile.downloader.DownloadConfig;
import com.mobile.downloader.DownloadManager;
import com.mobile.videoplayer.VideoViewManager;
import com.video.downloader.ad.AppOpenManager;
import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.utils.ChangeLanguageUtil;
import com.video.downloader.utils.CommonUtil;

import app.ads.AdsUtils;
import app.config.DownloadDirHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import receiver.LocaleChangeReceiver;

import app.ui.LogUtils;

import core.AppContextHolder;

public class AppApplication extends MultiDexApplication {

    /**
     * Cached pool, so threads are created on demand and reused; the download setup in onCreate
     * runs on it.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean appReady = true;
    public static int sessionIndex = -1;
    public static long startTime;
    public static ConsentInformation consentInfo = null;

    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return AppContextHolder.getInstance().context;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The holder first gets the unwrapped base. On N and later it is then replaced by the
        // wrapped context, while older versions change the language on base itself.
        instance = this;
        AppContextHolder.getInstance().context = base;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            base = ChangeLanguageUtil.wrapContext(base);
            AppContextHolder.getInstance().context = base;
            super.attachBaseContext(base);
        } else {
            ChangeLanguageUtil.updateLanguage(base);
            super.attachBaseContext(base);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        AppContextHolder.getInstance().context = this;
        // Android P and later do not allow several processes to share one WebView data directory,
        // so each secondary process uses its own process name as the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!CommonUtil.isMainProcess(this)) {
                WebView.setDataDirectorySuffix(CommonUtil.getCurProcessName(this));
            }
        }
        // Applies in every process, since it runs before the main-process check.
        LogUtils.level = Log.WARN;
        if (CommonUtil.isMainProcess(this)) {
            AnalyticsUtil.init(this);//应该是主进程

            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(new LocaleChangeReceiver(), filter);

            ///////////// 播放器配置
            VideoViewManager.init();
            // Download setup runs off the main thread, so DownloadManager may not be initialized
            // yet when onCreate returns.
            executor.execute(() -> {
                String savePath = DownloadDirHelper.getDownloadDir().getAbsolutePath();
                // The stored task count plus one, e.g. a stored 2 gives 3 parallel downloads; only
                // a stored -1 gives 0, which the check below turns into 3.
                int maxDownloads = DownloadDirHelper.getDownloadTaskNum() + 1;
                DownloadConfig config = new DownloadConfig();
                config.downloadDir = savePath;
                config.autoRetry = true;
                config.allowMobile = true;
                config.maxDownloads = maxDownloads;
                // Set to 0 so the default check below always applies 4 threads.
                config.threadCount = 0;
                if (savePath == null) {
                    config.downloadDir = DownloadStorage.downloadDir.getAbsolutePath();
                }
                // 未设置时使用默认值
                if (config.maxDownloads == 0) {
                    config.maxDownloads = 3;
                }
                if (config.threadCount == 0) {
                    config.threadCount = 4;
                }
                DownloadManager.init(this, config);
            });

            AdsUtils.initialize(this);
            new AppOpenManager(this);

        } else {
            LogUtils.logDebug("not main process, ignore application init");
        }
        logStartTime("Application end");
    }

    /**
     * Logs milliseconds since startTime under the tag START_TIME, e.g. start 1000 and now 1350
     * logs "t=350"; before onCreate sets startTime it is 0, so the raw clock is logged.
     */
    public static void logStartTime(String log) {
        long ct = System.currentTimeMillis();
        Log.i("START_TIME", log + ", t=" + (ct - AppApplication.startTime));
    }

}
