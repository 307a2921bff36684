/*
 * Copies plain text to the system clipboard as its primary clip, replacing what was there. It uses
 * the application context held by AppContextHolder, and the clip has no label.
 */
package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import core.AppContextHolder;

/**
 * The system clipboard.
 */
public class ClipboardUtils {

    public static void copy(String text) {
        Context context = AppContextHolder.getInstance().context;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
