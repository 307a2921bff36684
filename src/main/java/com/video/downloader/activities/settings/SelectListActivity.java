/*
 * Lists the languages the app can switch to. First comes an entry for the device language, then
 * each plain language locale's name in its own language, sorted ignoring case. The row equal to
 * the stored language name is checked. A tap opens a confirmation titled with the chosen name: OK
 * hands that name to LanguageSelectListener, and cancel only dismisses.
 */
package com.video.downloader.activities.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.video.downloader.base.XXBaseActivity;
import com.video.downloader.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import all.video.downloader.video.saver.R;
import app.config.DownloadDirHelper;
import app.settings.DismissOnlyListener;
import app.settings.LanguageSelectListener;
import app.ui.AppUtils;

/**
 * The app's language: the device language, then each language by its name in itself (the names
 * ChangeLanguageUtil applies). A choice is confirmed, stored, and the app closes to start in it.
 */
public class SelectListActivity extends XXBaseActivity {

    public final List<String> languages = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.act_select_list;
    }

    @Override
    public void initView(View rootView) {
        setTitle(R.string.s_settings_language);
        // The case-insensitive TreeSet sorts the names and keeps just one of any names that repeat
        // or differ only in case.
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Locale locale : Locale.getAvailableLocales()) {
            // Only bare language locales pass: "fr" is kept, while "fr_CA", "sr_Latn" and locales
            // with a variant are skipped, so each language appears once.
            if (!locale.getLanguage().isEmpty() && locale.getCountry().isEmpty()
                    && locale.getScript().isEmpty() && locale.getVariant().isEmpty()) {
                // getDisplayName(locale) names the language in itself, so French appears as
                // "français".
                names.add(locale.getDisplayName(locale));
            }
        }
        languages.add(AppUtils.getString2(R.string.s_settings_language_device_language));
        languages.addAll(names);
        ListView list = rootView.findViewById(R.id.lv_select);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, languages));
        // In single-choice mode, checking a row unchecks the others, so if several rows matched,
        // the last one would stay checked. No row is checked when the stored name matches none.
        for (int i = 0; i < languages.size(); i++) {
            if (TextUtils.equals(languages.get(i), DownloadDirHelper.getLanguageName())) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen name is read from languages at tap time. The device-language entry at
                // position 0 is passed on as its label text.
                new CustomDialog.Builder(SelectListActivity.this)
                        .setTitle(languages.get(position))
                        .setMessage(R.string.s_settings_language_restart)
                        .setNegativeButton(R.string.bb_base_cancel, new DismissOnlyListener(SelectListActivity.this))
                        .setPositiveButton(R.string.bb_base_ok, new LanguageSelectListener(SelectListActivity.this, languages.get(position)))
                        .create().show();
            }
        });
    }
}
