package startup;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.mobile.utils.SPUtils;
import com.video.downloader.activities.MainActivity;
import com.video.downloader.bean.ShortCutItem;
import com.video.downloader.utils.CommonUtil;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.DownloadDirHelper;
import app.storage.ShortCutDao;
import app.ui.LogUtils;
import presets.ShortcutPresets;

/**
 * 初始化 shortcut
 */
public class ShortcutInitTask implements Runnable {

    public ShortcutInitTask(MainActivity activity) {
    }

    @Override
    public void run() {
        try {
            boolean needInit = true;
            List<ShortCutItem> shortcutItems = ShortCutDao.getInstance().getTopItems();
            // Either existing top items or the preference flag alone is enough to skip seeding.
            if (shortcutItems.size() != 0 || SPUtils.getBoolean("short_cut_init")) {
                needInit = false;
            }
            // 需要初始化
            if (needInit) {
                List<ShortCutItem> list = new ArrayList<>();
                // 所有 shortcut 映射表
                Map<String, String> targetMap = ShortcutPresets.presets;
                // 最多初始化 5 个
                for (Map.Entry<String, String> entry : targetMap.entrySet()) {
                    // The limit is checked before an item is built, so which five presets are used
                    // depends on the map's iteration order.
                    if (list.size() >= 5) {
                        break;
                    }
                    ShortCutItem item = new ShortCutItem();
                    item.setTitle(entry.getKey());
                    item.setUrl(entry.getValue());
                    if (item.getUrl() != null && !item.getUrl().startsWith("http")) {
                        item.setUrl("http://" + item.getUrl());
                    }
                    // 设置icon
                    String localIconRelativePath = CommonUtil.getLocalIconRelativePath(item.getUrl());
                    // Icon errors are only logged, and the item is still added, just without icon
                    // bytes.
                    try {
                        if (!TextUtils.isEmpty(localIconRelativePath)) {
                            Bitmap icon = ImageUtil.getImageFromAssetsFile(localIconRelativePath);
                            if (icon != null) {
                                byte[] bytes = ImageUtil.getBytesFromBitmap(icon);
                                if (bytes != null && bytes.length > 0) {
                                    item.setIconBytes(bytes);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }
                    // 添加到列表
                    list.add(item);
                }
                // 最后保存列表
                ShortCutDao.getInstance().saveAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            EventUtil.post(2002);
            DownloadDirHelper.markShortcutInitialized();
        }
    }
}
