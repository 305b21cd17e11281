/*
 * Wraps Runnables as HcBackgroundExecutor tasks and posts Runnables to the main thread. Each
 * submit method fills in the task's id, delay and serial key, passing an empty string or zero for
 * the ones it doesn't use.
 */
package com.renrivik.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    static private Handler handler = new Handler(Looper.getMainLooper());

    public ThreadHelper() {

    }

    public void submitSerialWork(final Runnable work, final String serialKey) {
        HcBackgroundExecutor.execute(createTask(work, "", 0, serialKey));
    }


    public void submitWork(final Runnable work) {
        HcBackgroundExecutor.execute(createTask(work, "", 0, ""));
    }

    public void submitWorkWithIdAndDelay(final Runnable work, final String id, final int delayInMs) {
        HcBackgroundExecutor.execute(createTask(work, id, delayInMs, ""));
    }

    private static HcBackgroundExecutor.Task createTask(final Runnable work,
                                                        final String id,
                                                        final int delayInMs,
                                                        final String serialKey) {
        return new HcBackgroundExecutor.Task(id, delayInMs, serialKey) {
            @Override
            public void execute() {
                // A Throwable from the work is handed to the process's default uncaught-exception
                // handler with the current thread, so failures reach the same handler a crash
                // would.
                try {
                    work.run();
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    defaultExceptionHandler.uncaughtException(Thread.currentThread(), e);
                }
            }
        };
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs on a later loop pass
     * and not inline.
     */
    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
