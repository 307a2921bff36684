package app.ui;

import android.util.Log;

/**
 * The app's log: a message is written through {@link Log} when its priority ({@link Log#VERBOSE}
 * up to {@link Log#ERROR}) is at least {@link #level}.
 */
public class LogUtils {

    private static final String TAG = "VideoDownloader";

    /**
     * Public and mutable. Raising it to Log.INFO silences verbose and debug. VideoViewManager.init
     * reads it only once.
     */
    public static int level = Log.VERBOSE;

    private static void log(int priority, String message) {
        if (priority >= level) {
            // String.valueOf turns a null message into the text "null" instead of passing null on
            // to Log.println.
            Log.println(priority, TAG, String.valueOf(message));
        }
    }

    public static void logVerbose(String message) {
        log(Log.VERBOSE, message);
    }

    public static void logDebug(String message) {
        log(Log.DEBUG, message);
    }

    public static void logDebugFormat(String format, Object... args) {
        // Checked first so that a disabled debug level also skips the String.format work.
        if (Log.DEBUG >= level) {
            log(Log.DEBUG, String.format(format, args));
        }
    }

    public static void logInfo(String message) {
        log(Log.INFO, message);
    }

    public static void logError(Throwable throwable) {
        // Checked first so that the stack trace string is only built when it will be written.
        if (Log.ERROR >= level) {
            log(Log.ERROR, Log.getStackTraceString(throwable));
        }
    }

    /**
     * Logs the message behind the class and method that called this one.
     */
    public static void logWithCaller(String message) {
        // stack[0] is this method and stack[1] its caller; calling this through another helper
        // would name that helper instead.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String caller = stack.length > 1 ? stack[1].getClassName() + "." + stack[1].getMethodName() : "";
        log(Log.DEBUG, caller + ": " + message);
    }
}
