package com.fiction.baselibrary.util;

import android.os.SystemClock;

public class ClickUtils {
    private static long lastClick;

    /** Whether this call comes within [interval] ms of the last one that was let through. */
    public static boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < interval) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
