/*
 * A lazily created, process-wide holder of a fixed two-thread pool. ThreadRun queues each runnable
 * on that pool, so at most two run at once and the rest wait. getInstance uses double-checked
 * locking on a volatile field to build a single instance.
 */
package com.telrezo.penguin.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
    private static volatile ThreadPoolUtils mInstance = null;
    private Executor mThreadPool = null;

    protected ThreadPoolUtils() {
        this.mThreadPool = Executors.newFixedThreadPool(2);
    }

    public static ThreadPoolUtils getInstance() {
        if (mInstance == null) {
            synchronized (ThreadPoolUtils.class) {
                if (mInstance == null) {
                    mInstance = new ThreadPoolUtils();
                }
            }
        }
        return mInstance;
    }

    public void ThreadRun(Runnable runnable) {
        this.mThreadPool.execute(runnable);
    }
}
