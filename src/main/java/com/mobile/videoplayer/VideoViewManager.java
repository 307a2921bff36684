package com.mobile.videoplayer;

import android.util.Log;

import app.ui.LogUtils;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;

/**
 * The player's process-wide configuration on DKPlayer, set once at start.
 */
public class VideoViewManager {

    /**
     * Android's MediaPlayer plays (the only engine in dkplayer-java); downloaded files play on
     * mobile data without a prompt; the player logs only when the app logs debug messages.
     */
    public static void init() {
        // LogUtils.level is read once here; changing it later does not switch the player's
        // logging. Set this before any VideoView is built, since a VideoView reads the config when
        // constructed.
        xyz.doikki.videoplayer.player.VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(AndroidMediaPlayerFactory.create())
                .setPlayOnMobileNetwork(true)
                .setLogEnabled(LogUtils.level <= Log.DEBUG)
                .build());
    }
}
