package com.meta.android.mpg.mix.device;

import android.util.Log;

/**
 * The SDK's error and diagnostics log. init() also reports uncaught exceptions before handing
 * them on to the handler that was there before.
 */
public class ErrorReporter {
    private static final String TAG = "MpgReport";
    private static boolean installed;

    public static synchronized void init() {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                error(e, "uncaught in " + t.getName());
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    private static String format(String msg, Object... args) {
        return args.length == 0 ? msg : String.format(msg, args);
    }

    public static void log(String msg, Object... args) {
        Log.v(TAG, format(msg, args));
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void logError(String msg, Throwable e) {
        Log.e(TAG, format(msg, e), e);
    }

    public static void error(Throwable e, String... msg) {
        Log.e(TAG, msg.length == 0 ? String.valueOf(e) : msg[0], e);
    }
}
