/*
 * Holds the Application passed to init so that SDK code can reach a Context statically.
 */
package com.meta.android.mpg.mix.device;

import android.app.Application;
import android.content.Context;

public class AppContext {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        // Null until init runs.
        return application;
    }
}
