/*
 * Publishes three launcher shortcuts, for search, history and bookmark, on API 25 and later.
 * SHORTCUT_LABELS, SHORTCUT_ICONS and ACTION are parallel arrays read by the same index. Each
 * shortcut opens MainActivity beneath its target activity and carries the action name in the
 * SHORTCIT_EXTRA extra.
 */
package com.video.downloader.utils;

import all.video.downloader.video.saver.R;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import app.ui.AppUtils;

import com.video.downloader.activities.MainActivity;
import com.video.downloader.activities.hisfav.BookmarkHistoryActivity;
import com.video.downloader.activities.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class ShortcutManagerUtil {

    public static final String SHORTCIT_EXTRA = "shortcut_extra";
    /**
     * These labels are resolved once, when the class loads, and keep those values for the life of
     * the class.
     */
    public final static String SHORTCUT_LABELS[] = {
        AppUtils.getString2(R.string.shortcut_search),
        AppUtils.getString2(R.string.shortcut_history),
        AppUtils.getString2(R.string.shortcut_bookmark)};

    public static final int[] SHORTCUT_ICONS = {
        R.drawable.shortcut_search,
        R.drawable.shortcut_history,
        R.drawable.shortcut_bookmark
    };

    public static final String ACTION[] = new String[]{"search", "history", "bookmark"};

    public static void setupShortcuts(Context context) {

        // Returns without effect for a null context, and below API 25, where ShortcutManager does
        // not exist.
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        Intent intent;
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> infos = new ArrayList<>();

        ShortcutInfo mainShortcut;

        // History and bookmark both open BookmarkHistoryActivity; only the ACTION extra tells them
        // apart.
        for (int i = 0; i < SHORTCUT_LABELS.length; i++) {
            intent = null;
            if (i == 0) {
                intent = new Intent(context, SearchActivity.class);
            } else if (i == 1) {
                intent = new Intent(context, BookmarkHistoryActivity.class);
            } else if (i == 2) {
                intent = new Intent(context, BookmarkHistoryActivity.class);
            }
            intent.setAction("schema_action_shortcut");
            intent.putExtra(SHORTCIT_EXTRA, ACTION[i]);
            // Of the two intents, the last one is launched, and MainActivity, started with a
            // cleared task, sits beneath it on the back stack. The ids id_0 to id_2 stay the same
            // on every call.
            mainShortcut = new ShortcutInfo.Builder(context, "id_" + i)
                .setShortLabel(SHORTCUT_LABELS[i])
                .setLongLabel(SHORTCUT_LABELS[i])
                .setIcon(Icon.createWithResource(context, SHORTCUT_ICONS[i]))
                .setIntents(
                    new Intent[] {
                        new Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                        intent
                    })
                .build();
            infos.add(mainShortcut);
        }
        // setDynamicShortcuts replaces the whole dynamic set, so repeated calls do not add
        // duplicate entries.
        shortcutManager.setDynamicShortcuts(infos);
    }
}
