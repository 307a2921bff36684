package app.ui;

import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion, from the app's display metrics.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return AppUtils.getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 gives 27.5, so 28 px.
        return Math.round(dp * metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
