package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' MediaContent: a native ad's media (never present here).
 */
public interface MediaContent {
    VideoController getVideoController();
}
