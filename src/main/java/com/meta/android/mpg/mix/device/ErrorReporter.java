package com.meta.android.mpg.mix.device;

/**
 * Reports what went wrong to the log, with DebugLog's two forms. init() also reports uncaught
 * exceptions before handing them on to the handler that was there before.
 */
public class ErrorReporter {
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
                logError(e, "uncaught in " + t.getName());
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void log(String fmt, Object... args) {
        DebugLog.log(fmt, args);
    }

    public static void logError(Throwable e, String... msg) {
        DebugLog.logError(e, msg);
    }
}
