/*
 * Lets a caller hear whether NativeAdLoader's native ad request failed or loaded.
 */
package app.ads;

public interface NativeAdCallback {
    void onError();

    void onAdLoaded();
}
