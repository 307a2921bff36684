/*
 * Native-ad video lifecycle callback that ignores its loader argument and only defers to the base
 * onVideoEnd.
 */
package app.ads;

import com.google.android.gms.ads.VideoController;

public class NativeVideoCallback extends VideoController.VideoLifecycleCallbacks {

    public NativeVideoCallback(NativeAdLoader adLoader) {
    }


    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
