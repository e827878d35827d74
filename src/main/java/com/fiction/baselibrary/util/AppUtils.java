/*
 * Static helpers that reach the application through ContextHolder. They also search ActivityUtils'
 * activity list for a reader that is not finishing, and the book checks build on that search.
 */
package com.fiction.baselibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.pelvavo.reader.reading.ReadActivity;
import com.tencent.common.util.ActivityUtils;

import java.util.Locale;
import java.util.TimeZone;

/** The app itself: its context, package, locale, and what it shows now. */
public class AppUtils {

    public static Context getContext() {
        return ContextHolder.getContext();
    }

    public static Context app() {
        return getContext();
    }

    /** dp in pixels on this screen. */
    public static int dp(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, rounded to 28.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static Handler getMainHandler() {
        return ThreadUtils.getMainHandler();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getVersionName() {
        try {
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string when the package can't be found.
            return "";
        }
    }

    public static String getLanguageAndCountryCode() {
        Locale locale = Locale.getDefault();
        // Gives text such as en_US; a locale with no country gives en_.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static boolean isAppInBackground() {
        return !ActivityUtils.isForeground();
    }

    private static ReadActivity reader() {
        // Returns the first ReadActivity in list order that is not finishing, or null if there is
        // none.
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity instanceof ReadActivity && !activity.isFinishing()) {
                return (ReadActivity) activity;
            }
        }
        return null;
    }

    public static boolean isReadActivityRunning() {
        return reader() != null;
    }

    /** The book the open reader shows, or null. */
    public static String getReadingBookId() {
        ReadActivity reader = reader();
        return reader == null ? null : reader.getBookId();
    }

    /** Whether the open reader shows this book; "123" and "1U123" name the same one. */
    public static boolean isReadingBook(String bookId) {
        String reading = getReadingBookId();
        // False when either id is null. Otherwise both get the prefix and are compared ignoring
        // case: "123" and "1u123" become "1U123" and "1u123", which match.
        return reading != null && bookId != null && prefixed(reading).equalsIgnoreCase(prefixed(bookId));
    }

    private static String prefixed(String bookId) {
        // An id that already starts with 1U, in either case, is kept as it is.
        return bookId.startsWith("1U") || bookId.startsWith("1u") ? bookId : "1U" + bookId;
    }
}
