/*
 * Saves the chosen language under language_name, then closes the application through
 * CommonUtil.closeApplication.
 */
package app.settings;

import all.video.downloader.video.saver.R;

import android.text.TextUtils;

import app.ui.AppUtils;

import com.mobile.utils.SPUtils;
import com.video.downloader.activities.settings.SelectListActivity;
import com.video.downloader.utils.CommonUtil;
import com.video.downloader.widget.dialog.CustomDialog;

public class LanguageSelectListener implements CustomDialog.OnDialogClickListener {
    public final SelectListActivity activity;
    public final String languageName;

    public LanguageSelectListener(SelectListActivity activity, String languageName) {
        this.activity = activity;
        this.languageName = languageName;
    }

    @Override
    public void onClick(final CustomDialog dialog) {
        // The device-language row is recognized by its localized label and saved as an empty
        // string; any other name is saved as given.
        if (TextUtils.equals(AppUtils.getString2(R.string.s_settings_language_device_language), languageName)) {
            SPUtils.put("language_name", "");
        } else {
            SPUtils.put("language_name", languageName);
        }
        // The value is written before the dialog closes and the app shuts down, so the choice is
        // stored first.
        dialog.dismiss();
        CommonUtil.closeApplication(activity);
    }
}
