/*
 * Startup check that exits the process when free RAM or free internal data storage is low. Under
 * 50 MB of available memory, it posts a toast and System.exit(0) to the UI thread and stops.
 * Otherwise, under 100 MB of free data-partition space, it tries to build a cache file path and
 * exits only if that throws.
 */
package startup;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.video.downloader.activities.StartActivity;
import com.video.downloader.widget.XToast;

import java.io.File;

import app.ui.AppUtils;
import app.ui.LogUtils;

/**
 * 检查内存和存储余量<br/>
 */
public class MemoryCheckTask implements Runnable {

    public final StartActivity activity;  // 接收一个 StartActivity
    public MemoryCheckTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 内存余量检查
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // Shifting right by 20 turns bytes into whole megabytes by truncation. For example,
        // 52,428,799 bytes gives 49, which triggers the exit.
        if (info.availMem >> 20 < 50) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XToast.showToast("no enough memory");
                    System.exit(0);
                }
            });
            // Returning stops the storage check from running after the exit has been posted.
            return;
        }
        // 存储余量检查
        File directory = Environment.getDataDirectory();
        StatFs statFs = new StatFs(directory.getPath());
        // The multiplication is done in long before dividing. For example, 25,600 blocks of 4096
        // bytes is exactly 100 MB, which is not below the limit.
        long mb = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024 / 1024;
        if (mb < 100) {
            LogUtils.logDebug("TTT storage less than 100MB");
            try {
                AppUtils.joinPath(AppUtils.getFilesDir(), "tab_image_cache_file");
            } catch (Exception e) {
                // 无法写入
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XToast.showToast("Not enough storage available");
                        System.exit(0);
                    }
                });
            }
        }
    }
}
