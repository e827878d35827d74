package com.fiction.baselibrary.util;

import logging.Logger;

public class ThrowableUtil {

    /** Reports a caught throwable to the log. */
    public static void report(Throwable e) {
        Logger.logThrowable(e);
    }
}
