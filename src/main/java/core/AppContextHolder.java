package core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds a shared {@link Context}.
 */
public class AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    public static AppContextHolder INSTANCE = new AppContextHolder();
    
    /**
     * This is null until assigned, so readers must handle null.
     */
    public Context context;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The app's settings file, read and written by {@link com.mobile.utils.SPUtils}.
     */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
    
}
