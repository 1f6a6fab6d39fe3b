package com.meta.android.mpg.mix.device;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread for the SDK's disk work; tasks run in the order they are queued.
 */
public class TaskExecutor {
    private final Executor executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public Executor getExecutor() {
        return executor;
    }

    private static class Holder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }
}
