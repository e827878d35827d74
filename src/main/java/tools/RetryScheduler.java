package tools;

import com.fiction.baselibrary.util.ThreadUtils;

/** Runs a retry on the main thread, each later retry after a longer wait. */
public class RetryScheduler {
    public static final long STEP_MS = 2000;

    public static void schedule(int retryCount, Runnable task) {
        ThreadUtils.getMainHandler().postDelayed(task, retryCount * STEP_MS);
    }
}
