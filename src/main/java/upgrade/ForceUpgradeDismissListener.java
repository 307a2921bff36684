/*
 * Each time the attached dialog is dismissed, stores the current time in milliseconds under
 * upgrade_force_gap.
 */
package upgrade;

import com.mobile.utils.SPUtils;
import com.video.downloader.widget.dialog.CustomDialog;

/**
 * 记录强制升级对话框关闭的时间<br/>
 */
public class ForceUpgradeDismissListener implements CustomDialog.OnDismissListener {

    @Override
    public void onDismiss() {
        SPUtils.put("upgrade_force_gap", System.currentTimeMillis());
    }
}
