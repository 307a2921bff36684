/*
 * Dialog confirm handler that saves the typed country code under country_custom_key, closes the
 * dialog and shows the saved value on the activity's setting row.
 */
package app.settings;

import android.widget.EditText;

import com.mobile.utils.SPUtils;
import com.video.downloader.activities.settings.DeveloperActivity;
import com.video.downloader.widget.dialog.CustomDialog;

import java.util.Locale;

public class CountryDialogListener implements CustomDialog.OnDialogClickListener {
    public final DeveloperActivity activity;
    public final EditText text;

    public CountryDialogListener(DeveloperActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(final CustomDialog dialog) {
        // Locale.ROOT keeps upper-casing independent of the device locale, so "gb" is saved as
        // "GB".
        SPUtils.put("country_custom_key", text.getText().toString().toUpperCase(Locale.ROOT));
        dialog.forceDismiss();
        activity.inputDialog = null;
        activity.siv_set_mcc.setDescTxt(SPUtils.getString("country_custom_key", ""));
    }
}
