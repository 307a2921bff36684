package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.video.downloader.utils.ChangeLanguageUtil;

/**
 * Registered by AppApplication for {@link Intent#ACTION_LOCALE_CHANGED}: the device language
 * changed, so the app's language is applied again, the new device language when the app follows
 * it, else the stored one that the change would otherwise override.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context, since the receiver's context is valid only during onReceive and
        // the language applies app-wide.
        ChangeLanguageUtil.updateLanguage(context.getApplicationContext());
    }
}
