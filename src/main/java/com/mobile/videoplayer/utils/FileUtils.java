package com.mobile.videoplayer.utils;

/**
 * The player module's file helpers.
 */
public class FileUtils {

    /**
     * Whether the path is a video on the web (a sniffed stream) rather than a file on the device.
     */
    public static boolean isSnifferVideo(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }
}
