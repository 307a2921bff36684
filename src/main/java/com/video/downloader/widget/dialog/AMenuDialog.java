package com.video.downloader.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A menu of text items shown at a touched point of a view.
 */
public class AMenuDialog extends Dialog {

    public AMenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Shows the items with their top left at (x, y) of the anchor; a tap on one calls the listener
     * and closes the menu.
     */
    public void showItems(View anchor, int x, int y, List<String> items, final AdapterView.OnItemClickListener listener) {
        // A new list each call replaces the previous content, so one dialog can show different
        // items.
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes first, then reports the tap, so the listener sees the menu already gone.
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        setContentView(list);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // x and y are offsets inside the anchor; its screen position is added, e.g. anchor at
            // (0, 200) and touch (50, 30) put the menu at (50, 230).
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0] + x;
            params.y = location[1] + y;
            window.setAttributes(params);
        }
        show();
    }
}
