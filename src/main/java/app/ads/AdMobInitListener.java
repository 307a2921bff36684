/*
 * Receives the Google Mobile Ads initialization callback and only writes a debug log line, without
 * inspecting the status.
 */
package app.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.ui.LogUtils;

public class AdMobInitListener implements OnInitializationCompleteListener {

    @Override
    public void onInitializationComplete(InitializationStatus status) {
        LogUtils.logDebug("admob Ads init...");
    }
}
