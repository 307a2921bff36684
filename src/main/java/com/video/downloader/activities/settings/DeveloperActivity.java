/*
 * Lets the user set the country code stored under the SP key country_custom_key. The row shows the
 * stored value, or an empty string when there is none. A tap opens a dialog whose single-line
 * field is prefilled with that value. Cancel goes to DismissSettingsListener and OK to
 * CountryDialogListener, which also gets the field to read the new code from. Both listeners
 * receive this activity.
 */
package com.video.downloader.activities.settings;

import android.view.View;
import android.widget.EditText;

import com.mobile.utils.SPUtils;
import com.video.downloader.base.XXBaseActivity;
import com.video.downloader.widget.SettingItemView;
import com.video.downloader.widget.dialog.CustomDialog;

import all.video.downloader.video.saver.R;
import app.settings.CountryDialogListener;
import app.settings.DismissSettingsListener;
import app.settings.ShowKeyboardRunnable;

/**
 * Developer settings: the country code the app takes for the user's (SP country_custom_key),
 * typed in a dialog.
 */
public class DeveloperActivity extends XXBaseActivity {

    public SettingItemView siv_set_mcc;
    public CustomDialog inputDialog;

    @Override
    public int getLayoutId() {
        return R.layout.act_developer;
    }

    @Override
    public void initView(View rootView) {
        setTitle(R.string.s_settings_developer);
        siv_set_mcc = rootView.findViewById(R.id.siv_set_mcc);
        // The description is read only once, here; this class does not update it after the dialog
        // closes.
        siv_set_mcc.setDescTxt(SPUtils.getString("country_custom_key", ""));
        siv_set_mcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });
    }

    public void showInputDialog() {
        EditText text = new EditText(this);
        text.setSingleLine();
        text.setText(SPUtils.getString("country_custom_key", ""));
        // Not cancelable, so only the two buttons close the dialog. The dialog is kept in
        // inputDialog.
        inputDialog = new CustomDialog.Builder(this)
                .setTitle(R.string.s_settings_country_code)
                .setView(text)
                .setCancelable(false)
                .setNegativeButton(R.string.bb_base_cancel, new DismissSettingsListener(this))
                .setPositiveButton(R.string.bb_base_ok, new CountryDialogListener(this, text))
                .create();
        inputDialog.show();
        text.requestFocus();
        // The keyboard is requested 200 ms later on the field's queue, after the dialog has been
        // shown and the field has asked for focus.
        text.postDelayed(new ShowKeyboardRunnable(this, text), 200);
    }
}
