package net.zalrorix.sdk.log;

import android.util.Log;

/**
 * SDK log switches and android.util.Log wrappers; every switch is off until the start sets it.
 */
public final class Logger {

    /**
     * The wrappers below do not read these switches; checking them is left to the caller.
     */
    public static boolean enabled;
    public static boolean debugEnabled;
    public static boolean warnEnabled;
    public static boolean traceEnabled;

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
