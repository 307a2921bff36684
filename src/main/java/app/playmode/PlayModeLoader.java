/*
 * Reads the saved play mode from the private "config.xml" preferences, and falls back to
 * PlayMode.getDefault() when no "playMode" string is stored.
 */
package app.playmode;

import android.content.Context;
import android.content.SharedPreferences;

import playback.PlayMode;

public class PlayModeLoader {
    public static PlayMode getPlayMode(Context context) {
        SharedPreferences config = context.getSharedPreferences("config.xml", Context.MODE_PRIVATE);
        String playModeId = config.getString("playMode", null);
        if (playModeId != null) {
            return PlayMode.valueOf(playModeId);
        } else {
            return PlayMode.getDefault();
        }
    }
}
