package app.omid;

import android.annotation.SuppressLint;
import android.content.Context;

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
    
}
