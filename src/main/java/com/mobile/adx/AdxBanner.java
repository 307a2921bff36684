/*
 * A single-ad banner that picks one cross-promoted app from the shared AdAppList.apps list, shows
 * its title, description and icon, and opens its store page when the action button is pressed.
 * bindAd must run first: it drops the host app from the list, rotates through the remaining
 * entries using a stored show counter, and sets currentAd, which onClick reads. With no entries
 * left, the view hides itself.
 */
package com.mobile.adx;

import ads.AdConfig;
import app.adbanner.AdApp;
import app.adbanner.AdAppList;
import app.ui.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mobile.utils.SPUtils;

import java.util.Iterator;
import java.util.List;

public class AdxBanner extends FrameLayout implements View.OnClickListener {
    /**
     * This is the same list object that AdAppList.apps holds, so the removals in bindAd are seen
     * by every other holder of that list.
     */
    public List<AdApp> ads = AdAppList.apps;
    public AdApp currentAd;

    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public Button actionButton;

    public interface AdxBannerListener {
    }

    public AdxBanner(Context context) {
        this(context, null);
    }

    public AdxBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.adx_banner, this);
        iconView = findViewById(R.id.image_view_icon_view);
        titleView = findViewById(R.id.native_ad_title);
        descView = findViewById(R.id.native_ad_social_context);
        actionButton = findViewById(R.id.native_ad_call_to_action);
    }

    public void setOnAdxBannerListener(AdxBannerListener l) {
    }

    public void bindAd() {
        // Never advertise the hosting app itself.
        Iterator<AdApp> iterator = ads.iterator();
        // The iterator walks a snapshot of the copy-on-write list (it cannot remove), so entries
        // are removed from the list itself during the loop.
        while (iterator.hasNext()) {
            AdApp app = iterator.next();
            if (app.packageName.equals(getContext().getPackageName())) {
                ads.remove(app);
            }
        }

        if (ads.size() > 0) {
            // The counter is kept through SPUtils under show_count and grows by one per bind, so
            // successive binds cycle through the list: with 3 ads and a stored count of 4, index 1
            // is shown and 5 is saved.
            int showCount = SPUtils.getInt("show_count", 0);
            SPUtils.put("show_count", showCount + 1);
            int currentWhich = showCount % ads.size();
            currentAd = ads.get(currentWhich);
            titleView.setText(currentAd.title);
            descView.setText(currentAd.dec);

            byte[] icon = null;
            // An inline Base64 icon takes precedence over the asset path; if reading the asset
            // throws, the failure is printed and icon stays null.
            if (!TextUtils.isEmpty(currentAd.icon64)) {
                icon = Base64.decode(currentAd.icon64, Base64.DEFAULT);
            } else {
                try {
                    icon = AppUtils.readAssetBytes(currentAd.icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The Glide signature is the MD5 of the icon bytes, so different bytes get their own
            // cache entry instead of reusing a cached bitmap from an earlier ad.
            RequestOptions cfg = new RequestOptions()
                    .signature(new ObjectKey(icon == null ? "" : AppUtils.md5(icon)))
                    .placeholder(R.color.base_text_grey_color)
                    .centerCrop()
                    .skipMemoryCache(false);

            RequestBuilder<Bitmap> request = Glide.with(getContext()).asBitmap().load(icon);
            request.apply(cfg);
            request.into(iconView);

            actionButton.setOnClickListener(this);

            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The store link carries this app's package as the utm_source referrer. Restricting
            // the intent to the store package makes startActivity throw when that app is missing,
            // which lands in the catch below; a click before bindAd, while currentAd is still
            // null, also ends there.
            String url = "https://play.google.com/store/apps/details?id=" + currentAd.packageName + "&referrer=utm_source%3D" + getContext().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            AdConfig.logParamEvent("adx_banner_click", "packageName", currentAd.packageName);
        } catch (Exception e) {
            e.printStackTrace();
            AdConfig.logEvent("adx_banner_click_error");
        }
    }
}
