/*
 * Checks that ChangeLanguageUtil applies the language stored under "language_name": with "Deutsch"
 * both the wrapped context and the JVM default locale become German, and with an empty value
 * updateLanguage puts back the device's first system locale.
 */
package com.video.downloader.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import com.mobile.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import core.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageUtilTest {

    @Test
    public void storedLanguageIsAppliedAndAnEmptyOneFollowsTheDevice() {
        Context app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().context = app;
        // Read from the system resources before anything is changed, as the baseline for the empty
        // case.
        Locale device = Resources.getSystem().getConfiguration().getLocales().get(0);

        SPUtils.put("language_name", "Deutsch");
        Context wrapped = ChangeLanguageUtil.wrapContext(app);
        assertEquals("de", wrapped.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());

        SPUtils.put("language_name", "");
        ChangeLanguageUtil.updateLanguage(app);
        assertEquals(device, app.getResources().getConfiguration().getLocales().get(0));
        assertEquals(device, Locale.getDefault());
    }
}
