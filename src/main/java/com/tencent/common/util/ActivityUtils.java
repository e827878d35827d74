/*
 * Tracks the app's activities through the application's lifecycle callbacks. Each created activity
 * is appended and removed again when destroyed, so the list's last entry is the newest one still
 * alive. A counter rises on each start and falls on each stop. init must run with the Application
 * before the getters report anything.
 */
package com.tencent.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the app's live activities, newest last, and how many are started. */
public class ActivityUtils {
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Activities between onStart and onStop; while screen A opens B it goes 1, 2 when B starts,
     * then back to 1 when A stops.
     */
    private static int started;

    public static void init(Application app) {
        activities.clear();
        started = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static Activity getTopActivity() {
        // The newest activity still created, not necessarily the one being shown; null when none
        // is alive.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static List<Activity> getActivityList() {
        // A copy, so a caller can iterate it while activities are created or destroyed.
        return new ArrayList<>(activities);
    }

    public static boolean isForeground() {
        // True while at least one activity is started and not yet stopped.
        return started > 0;
    }
}
