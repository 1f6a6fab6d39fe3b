package com.meta.android.mpg.mix.device;

/**
 * Reports what went wrong to the log, with DebugLog's two forms.
 */
public class ErrorReporter {
    public static void log(String fmt, Object... args) {
        DebugLog.log(fmt, args);
    }

    public static void logError(Throwable e, String... msg) {
        DebugLog.logError(e, msg);
    }
}
