package com.video.downloader.activities.settings;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.video.downloader.base.XXBaseActivity;
import com.video.downloader.widget.dialog.InDialogListItem;

import java.util.ArrayList;
import java.util.List;

import all.video.downloader.video.saver.R;
import app.settings.ClearDataRunnable;
import app.ui.AppUtils;

/**
 * Clear data: the kinds of data to clear, each a row to check, and a button that clears the
 * checked ones.
 */
public class ClearDataActivity extends XXBaseActivity {

    public ListView lv_select;

    @Override
    public int getLayoutId() {
        return R.layout.act_clear_data;
    }

    @Override
    public void initView(View rootView) {
        setTitle(R.string.s_settings_clear_data);
        // the rows' texts are the ones ClearDataRunnable compares them with
        int[] rows = {R.string.s_settings_clear_browsering_history, R.string.s_settings_clear_input_history,
                R.string.s_settings_clear_cache, R.string.s_settings_clear_cookies_and_site_data,
                R.string.s_settings_clear_auto_fill_data, R.string.s_settings_clear_saved_passwords};
        List<String> names = new ArrayList<>();
        for (int row : rows) {
            names.add(AppUtils.getString2(row));
        }
        lv_select = rootView.findViewById(R.id.lv_select);
        // Multiple-choice mode lets isItemChecked report each row's check.
        lv_select.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_select.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        rootView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }

    /**
     * Clears what the checked rows name, then goes back.
     */
    public void clear() {
        List<InDialogListItem> items = new ArrayList<>();
        for (int i = 0; i < lv_select.getCount(); i++) {
            // Every row is passed. A checked row carries its position and an unchecked row carries
            // -1, in the order of rows.
            items.add(new InDialogListItem((String) lv_select.getItemAtPosition(i), lv_select.isItemChecked(i) ? i : -1));
        }
        // run() is called directly on this thread, before finish.
        new ClearDataRunnable(this, items).run();
        finish();
    }
}
