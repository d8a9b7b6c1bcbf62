package com.evsanor.pressreader.android.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Work off the main thread: one background thread runs the tasks in turn, each under its own name. */
public final class ThreadUtils {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ThreadUtils");
        thread.setDaemon(true);
        return thread;
    });

    public static final Executor executor = task -> worker.execute(() -> {
        if (task instanceof NamedRunnable) {
            Thread.currentThread().setName(((NamedRunnable) task).name);
        }
        task.run();
    });

    private ThreadUtils() {
    }

    /** A task that names the thread it runs on, which shows in logs and traces. */
    public abstract static class NamedRunnable implements Runnable {
        public final String name;

        public NamedRunnable(String name) {
            this.name = name;
        }
    }
}
