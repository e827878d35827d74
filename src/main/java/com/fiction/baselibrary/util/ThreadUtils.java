/*
 * Holds one shared cached thread pool for background work and a handler on the main looper for
 * getting back to the UI thread. Callers take the pool through get().background(), which exposes
 * it only as an Executor, and use runOnMain or the static handler to hand results back.
 */
package com.fiction.baselibrary.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's background threads, and a way back to the main thread. */
public class ThreadUtils {
    private static final ThreadUtils INSTANCE = new ThreadUtils();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a new thread whenever no idle one is free and reuses idle threads, so
     * the number of threads is not bounded.
     */
    private final ExecutorService background = Executors.newCachedThreadPool();

    public static ThreadUtils get() {
        return INSTANCE;
    }

    public Executor background() {
        return background;
    }

    public static Handler getMainHandler() {
        return MAIN;
    }

    /**
     * On the main thread the runnable runs at once, before this method returns; on any other
     * thread it is queued and runs later.
     */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
