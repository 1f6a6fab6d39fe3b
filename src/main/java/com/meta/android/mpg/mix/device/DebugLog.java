/*
 * Writes debug and error lines to Logcat under one tag.
 */
package com.meta.android.mpg.mix.device;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "MetaMpg";

    public static void log(String msg, Object... args) {
        // Without args, msg is logged as is, so a stray % in it is not parsed as a format.
        Log.d(TAG, args.length == 0 ? msg : String.format(msg, args));
    }

    public static void logError(Throwable e, String... msg) {
        Log.e(TAG, msg.length == 0 ? String.valueOf(e) : msg[0], e);
    }
}
