package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' VideoController: the video of a native ad's media. The stand-in
 * serves no ad, so there is never an instance.
 */
public abstract class VideoController {

    public abstract boolean hasVideoContent();

    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
