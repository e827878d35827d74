/*
 * Thin wrappers over android.util.Log. Most methods log under the fixed tag; info with a tag, log
 * with parts and logEvent log under the tag they are given.
 */
package logging;

import android.util.Log;

/** The app's log, written to the device log. */
public class Logger {
    private static final String TAG = "Fiction";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** Logs under [tag] the parts joined, a throwable with its stack trace. */
    public static void log(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // Throwables expand to their stack trace and everything else, null included, goes
            // through String.valueOf; parts are joined with no separator.
            sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        Log.d(tag, sb.toString());
    }

    public static void logThrowable(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    public static void logEvent(String category, String name, String msg) {
        // The category serves as the tag, so logEvent("pay", "order", "ok") logs "order: ok" under
        // tag pay.
        Log.i(category, name + ": " + msg);
    }
}
