/*
 * Loads one Google native ad for a unit id, fills an inflated NativeAdView with its headline,
 * body, call to action and icon, and shows it in a container. loadAd builds an AdLoader whose
 * native-ad callback replaces and destroys the previous ad, while the AdListener reports failure
 * or success to the NativeAdCallback. The container may be set before or after loading: the load
 * callback adds the view if a container is already known, and attachToContainer adds it if an ad
 * is already held. layoutStyle is read when the ad arrives, not when loadAd is called.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.mobile.ads.R;

import core.AppContextHolder;
import app.ui.AppUtils;
import app.ui.LogUtils;

public class NativeAdLoader {
    /**
     * The ad currently held; null until the first load completes, and destroyed when a newer one
     * arrives.
     */
    public NativeAd nativeAd;
    /**
     * View inflated for the current ad; it is set in the same callback as nativeAd, so it is
     * non-null whenever nativeAd is.
     */
    public NativeAdView adView;
    /**
     * Optional; when null, the success and failure notifications are skipped.
     */
    public NativeAdCallback listener;

    //1 = standard banner layout
    //2 = large banner layout
    public int layoutStyle = 1;

    /**
     * Where the ad view is shown; its existing children are removed before the ad view is added.
     */
    public ViewGroup container;

    public void loadAd(String unitId) {

        // Uses the shared app context rather than a caller-supplied one, so loadAd needs only the
        // unit id.
        Context c = AppContextHolder.getInstance().context;
        AdLoader.Builder builder = new AdLoader.Builder(c, unitId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Each successful load replaces the previous ad, so the old one is destroyed
                // before the reference is overwritten.
                if (NativeAdLoader.this.nativeAd != null) {
                    NativeAdLoader.this.nativeAd.destroy();
                }
                NativeAdLoader.this.nativeAd = nativeAd;
                // Any layoutStyle other than 2 falls back to the standard banner layout.
                int layout = R.layout.google_ad_unified_banner;
                if (layoutStyle == 2) {
                    layout = R.layout.google_ad_unified_large_banner;
                }
                NativeAdLoader.this.adView = (NativeAdView) AppUtils.inflateView(layout);

                NativeAdView contentView = adView;
                // Registering the asset views tells the SDK which views belong to the headline,
                // body, call to action and icon.
                contentView.setHeadlineView(contentView.findViewById(R.id.ad_headline));
                contentView.setBodyView(contentView.findViewById(R.id.ad_body));
                contentView.setCallToActionView(contentView.findViewById(R.id.ad_call_to_action));
                contentView.setIconView(contentView.findViewById(R.id.ad_app_icon));

                ((TextView) contentView.getHeadlineView()).setText(nativeAd.getHeadline());

                // A missing body or call to action is hidden with INVISIBLE, which keeps its space
                // so the layout does not shift.
                if (nativeAd.getBody() == null) {
                    contentView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    contentView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) contentView.getBodyView()).setText(nativeAd.getBody());
                }

                if (nativeAd.getCallToAction() == null) {
                    contentView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    contentView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) contentView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                // The icon is changed only when the layout shows it as VISIBLE; a missing icon
                // then uses GONE, collapsing its space.
                if (contentView.getIconView().getVisibility() == View.VISIBLE) {
                    if (nativeAd.getIcon() == null) {
                        contentView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) contentView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                        contentView.getIconView().setVisibility(View.VISIBLE);
                    }
                }

                // setNativeAd runs after the asset views are registered and filled, so the ad is
                // bound to the final views.
                contentView.setNativeAd(nativeAd);
                VideoController vc = nativeAd.getMediaContent().getVideoController();
                // Video callbacks are attached only for ads that carry video.
                if (vc.hasVideoContent()) {
                    vc.setVideoLifecycleCallbacks(new NativeVideoCallback(NativeAdLoader.this));
                }

                if (NativeAdLoader.this.container != null) {
                    // A view can have only one parent, so it is detached from any earlier parent
                    // first; this clears all of that parent's children.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeAllViews();
                    }
                    container.removeAllViews();
                    container.addView(NativeAdLoader.this.adView);

                }

            }
        });
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader newLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                LogUtils.logDebug("Failed to load native ad: " + loadAdError.getMessage());
                // The listener is read when the callback fires, so one set after loadAd is called
                // still gets notified.
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtils.logDebug("Ad loaded. ");
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        }).build();

        // The request runs asynchronously; the callbacks above fire later, and each loadAd call
        // builds a new AdLoader.
        newLoader.loadAd(AdsUtils.createAdRequest());
    }

    public void attachToContainer(ViewGroup container) {

        this.container = container;
        // With no ad yet, only the container is stored, and the load callback adds the view later.
        if (nativeAd != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            container.removeAllViews();
            container.addView(adView);

        }
    }
}
