/*
 * Thin wrappers over android.util.Log that write debug messages, and error entries that keep the
 * exception's stack trace.
 */
package utils;

import android.util.Log;

public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void handleException(String tag, Exception e) {
        Log.e(tag, "exception", e);
    }

    public static void handleThrowable(String tag, Throwable t) {
        Log.e(tag, "failure", t);
    }
}
