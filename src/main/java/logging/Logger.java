package logging;

import android.util.Log;

/** The app's log, written to the device log under one tag. */
public class Logger {
    private static final String TAG = "Fiction";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
