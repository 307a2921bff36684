/*
 * Click handler that opens the Play Store page for the bound AdApp and tags the link with this
 * app's own package as the referrer source. It logs the click, or an error event if anything
 * fails.
 */
package app.adbanner;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mobile.adx.AdxListView;

import ads.AdConfig;

public class AdAppClickListener implements View.OnClickListener {
    public final AdxListView listView;
    public final AdApp app;

    public AdAppClickListener(AdxListView listView, AdApp app) {
        this.listView = listView;
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        try {
            // The equals sign is pre-encoded as %3D so the whole utm_source pair stays one
            // referrer value; for example, package com.a gives referrer=utm_source%3Dcom.a.
            String referrer = "utm_source%3D" + listView.getContext().getPackageName();
            String url = "https://play.google.com/store/apps/details?id=" + app.packageName + "&referrer=" + referrer;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Pins the intent to the Play Store package; if that package is absent, startActivity
            // throws ActivityNotFoundException, which lands in the catch.
            intent.setPackage("com.android.vending");
            // NEW_TASK lets the view's context start the activity even when that context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            listView.getContext().startActivity(intent);
            AdConfig.logParamEvent("adx_banner_click", "packageName", app.packageName);
        } catch (Exception e) {
            e.printStackTrace();
            AdConfig.logEvent("adx_banner_click_error");
        }
    }
}
