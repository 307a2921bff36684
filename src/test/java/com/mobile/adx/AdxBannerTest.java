/*
 * Checks that the ad list leaves out the running app's own package, that each bindAd moves to a
 * different ad, and that the bound ad's title is shown in a visible banner.
 */
package com.mobile.adx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adbanner.AdApp;
import app.adbanner.AdAppList;
import core.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class AdxBannerTest {

    @Test
    public void bindAdLeavesOutThisAppAndShowsTheNextAdEachTime() {
        AppContextHolder.getInstance().context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdxBanner banner = new AdxBanner(activity);

        // Two binds in a row let the test compare the ad shown first with the one shown next.
        banner.bindAd();
        AdApp first = banner.currentAd;
        banner.bindAd();

        for (AdApp ad : AdAppList.apps) {
            assertNotEquals(activity.getPackageName(), ad.packageName);
        }
        assertNotEquals(first, banner.currentAd);
        assertEquals(banner.currentAd.title, ((TextView) banner.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
