/*
 * When the loading dialog is dismissed, shows an interstitial ad on the MainActivity given at
 * construction, passing null as the second argument.
 */
package startup;

import com.video.downloader.activities.MainActivity;
import com.video.downloader.widget.dialog.ADLoadingDialog;

import app.ads.InterstitialAdWithCallback;

/**
 * 广告关闭之后的一些动作
 */
public class AdDismissListener implements ADLoadingDialog.OnDismissListener {

    public final MainActivity activity;

    public AdDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        InterstitialAdWithCallback.show(activity, null);
    }

}
