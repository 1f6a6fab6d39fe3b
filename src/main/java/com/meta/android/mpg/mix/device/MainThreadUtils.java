/*
 * Runs work on the main thread through one shared Handler bound to the main Looper, running it at
 * once when the caller is already on that thread.
 */
package com.meta.android.mpg.mix.device;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtils {
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return mainHandler;
    }

    public static void runOnMainThread(Runnable task) {
        if (isMainThread()) {
            // On the main thread the task runs inline and finishes before this returns; from any
            // other thread it is queued and this returns at once.
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
