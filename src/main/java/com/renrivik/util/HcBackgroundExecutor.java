package com.renrivik.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on background threads, after an optional delay.
 *
 * A task may carry an id, by which cancelAll finds it, and a serial key: tasks sharing a serial
 * key run one at a time, in the order they were handed in.
 */
public final class HcBackgroundExecutor {

    private static final ScheduledExecutorService EXECUTOR =
            Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors());

    /**
     * Tasks with an id or a serial key, from being handed in until they end or are cancelled.
     */
    private static final List<Task> TASKS = new ArrayList<>();

    private HcBackgroundExecutor() {
    }

    public abstract static class Task implements Runnable {
        private final String id;
        private final long targetTimeMillis;
        private final String serial;
        private Future<?> future;
        private boolean started;
        private boolean cancelled;

        /**
         * @param id         name cancelAll finds the task by; null or empty for none
         * @param delayMillis time to wait before running
         * @param serial     key of the queue the task runs in; null or empty to run at once
         */
        public Task(String id, long delayMillis, String serial) {
            this.id = isEmpty(id) ? null : id;
            this.targetTimeMillis = System.currentTimeMillis() + Math.max(0, delayMillis);
            this.serial = isEmpty(serial) ? null : serial;
        }

        public abstract void execute();

        @Override
        public void run() {
            synchronized (HcBackgroundExecutor.class) {
                if (cancelled) {
                    return;
                }
                started = true;
            }
            try {
                execute();
            } finally {
                finished(this);
            }
        }

        private boolean isManaged() {
            return id != null || serial != null;
        }
    }

    /**
     * Runs the runnable after delayMillis, in the queue of the serial key if one is given.
     */
    public static void execute(final Runnable runnable, String id, long delayMillis, String serial) {
        execute(new Task(id, delayMillis, serial) {
            @Override
            public void execute() {
                runnable.run();
            }
        });
    }

    public static synchronized void execute(Task task) {
        if (task.isManaged()) {
            TASKS.add(task);
        }
        if (task.serial == null || !hasSerialAhead(task)) {
            schedule(task);
        }
    }

    /**
     * Cancels every task with the id: a waiting task never runs, and a running one is interrupted
     * when mayInterruptIfRunning is set.
     */
    public static synchronized void cancelAll(String id, boolean mayInterruptIfRunning) {
        for (int i = TASKS.size() - 1; i >= 0; i--) {
            Task task = TASKS.get(i);
            if (id == null || !id.equals(task.id)) {
                continue;
            }
            if (task.started) {
                // It leaves the list itself when it ends.
                task.future.cancel(mayInterruptIfRunning);
            } else {
                task.cancelled = true;
                if (task.future != null) {
                    task.future.cancel(false);
                }
                TASKS.remove(i);
                if (task.future != null) {
                    scheduleNext(task.serial);
                }
            }
        }
    }

    private static void schedule(Task task) {
        long delay = Math.max(0, task.targetTimeMillis - System.currentTimeMillis());
        task.future = EXECUTOR.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Whether a task of the same serial key came before this one and has not ended.
     */
    private static boolean hasSerialAhead(Task task) {
        for (Task other : TASKS) {
            if (other == task) {
                return false;
            }
            if (task.serial.equals(other.serial)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized void finished(Task task) {
        TASKS.remove(task);
        scheduleNext(task.serial);
    }

    /**
     * Schedules the first waiting task of the serial key, unless one of them is already scheduled.
     */
    private static void scheduleNext(String serial) {
        if (serial == null) {
            return;
        }
        for (Task other : TASKS) {
            if (serial.equals(other.serial)) {
                if (other.future == null) {
                    schedule(other);
                }
                return;
            }
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
