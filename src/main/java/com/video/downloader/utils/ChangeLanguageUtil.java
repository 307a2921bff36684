package com.video.downloader.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.mobile.utils.SPUtils;

import java.util.Locale;

/**
 * Applies the app's language: the stored setting {@code language_name}, a language's name in
 * itself as the language list shows it (e.g. "English", "Deutsch"), or empty for the device
 * language.
 */
public class ChangeLanguageUtil {

    /**
     * A context whose resources use the app's language (API 24 and up).
     */
    public static Context wrapContext(Context context) {
        Locale locale = getAppLocale();
        // Also sets the process-wide default, so Locale-dependent formatting outside resources
        // follows the app's language too.
        Locale.setDefault(locale);
        // This is a copy, so the base context's configuration stays as it was; only the returned
        // context gets the locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * Sets the app's language on the context's own resources.
     */
    @SuppressWarnings("deprecation")
    public static void updateLanguage(Context context) {
        Locale locale = getAppLocale();
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // This is the resources' own configuration, changed in place, so everything already
        // holding these resources sees the new locale.
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The locale named by the stored setting; the device locale when it is empty or names no known
     * language.
     */
    @SuppressWarnings("deprecation")
    private static Locale getAppLocale() {
        String name = SPUtils.getString("language_name", "");
        if (!TextUtils.isEmpty(name)) {
            for (Locale locale : Locale.getAvailableLocales()) {
                // Each locale is matched by its name in its own language, ignoring case. "English"
                // matches the plain en locale, not en_US, because that one's name is "English
                // (United States)". The first match in the list wins.
                if (name.equalsIgnoreCase(locale.getDisplayName(locale))) {
                    return locale;
                }
            }
        }
        // The system resources carry the device setting, which updateLanguage never changes.
        Configuration system = Resources.getSystem().getConfiguration();
        // getLocales() exists only from API 24. Older versions have only the single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? system.getLocales().get(0) : system.locale;
    }
}
