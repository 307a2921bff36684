/*
 * Runs on the view's thread to ask whether a password should be saved or updated for the bridge's
 * current origin. It returns without a dialog when the view is gone, a prompt is already open, or
 * the stored value equals the new one. The title asks to save when nothing is stored and to update
 * when a different value exists. The dialog is kept in bridge.passwordDialog,
 * SavePasswordDismissListener clears it, and SavePasswordConfirmListener handles Save.
 */
package app.jsbridge;

import all.video.downloader.video.saver.R;

import android.text.TextUtils;
import android.view.View;

import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.widget.dialog.CustomDialog;

import app.ui.AppUtils;

public class SavePasswordPromptTask implements Runnable {
    public final JsVideoBridge bridge;
    public final String key;
    public final String value;

    public SavePasswordPromptTask(JsVideoBridge bridge, String key, String value) {
        this.bridge = bridge;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        if (bridge.webView == null) {
            return;
        }
        if (bridge.passwordDialog != null) {
            return;
        }
        // getValue namespaces by pageOrigin, so the new value is compared with the one saved for
        // this origin and key.
        String oldPass = bridge.getValue(key);
        if (oldPass != null && oldPass.equals(value)) {
            return;
        }
        AnalyticsUtil.logEvent("save_password_dialog_pop");
        bridge.passwordDialog = new CustomDialog.Builder(((View) bridge.webView).getContext()).setTitle(AppUtils.getString2(TextUtils.isEmpty(oldPass) ? R.string.save_password_title : R.string.save_password_update) + "?").setPositiveButton(R.string.bb_base_save, new SavePasswordConfirmListener(this)).setNegativeButton(R.string.bb_base_cancel, new CustomDialog.OnDialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Cancel only closes the dialog and logs; nothing is stored.
                dialog.dismiss();
                AnalyticsUtil.logEvent("save_password_dialog_no");
            }
        }).setPositiveButtonColor(AppUtils.getColor(R.color.base_text_light_color)).create();
        bridge.passwordDialog.setDismissListener(new SavePasswordDismissListener(this));
        bridge.passwordDialog.show();
    }
}
