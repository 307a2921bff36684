package state;

/**
 * The signed-in user's name, which scopes the browser's stored rows ("" when nobody is signed in),
 * and whether touches are locked.
 */
public class AppState {

    public static String userName = "";

    /**
     * Static fields: reset when the process restarts, never stored.
     */
    public static boolean touchLocked = false;
}
