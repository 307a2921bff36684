package app;

/**
 * Screen-wide flags of the running app.
 */
public class AppState {

    /**
     * Plain static fields, so every process start begins from these defaults.
     */
    public static int downloadPageOpenCount = 0;

    public static boolean overlayShowing = false;

    public static boolean dialogShowing = false;

    public static boolean popupBlocked = false;

    public static boolean subPageShowing = false;

    public static boolean backLocked = false;
}
