package com.fiction.baselibrary.util;

import android.content.Context;

/** The application context, set once when the app starts. */
public class ContextHolder {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
