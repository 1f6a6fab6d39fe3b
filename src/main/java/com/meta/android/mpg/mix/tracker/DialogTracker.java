/*
 * Singleton whose one action reports a menu dismissal as the "menu_dismiss" event through
 * EventReporter.
 */
package com.meta.android.mpg.mix.tracker;

import com.meta.android.mpg.mix.report.EventReporter;

/**
 * Reports the SDK's dialogs closing.
 */
public class DialogTracker {

    private DialogTracker() {
    }

    public static DialogTracker getInstance() {
        return Holder.INSTANCE;
    }

    public void onMenuDismissed() {
        EventReporter.send("menu_dismiss");
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the one instance is built
     * lazily and only once.
     */
    private static class Holder {
        private static final DialogTracker INSTANCE = new DialogTracker();
    }
}
