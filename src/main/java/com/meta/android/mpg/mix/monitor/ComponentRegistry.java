/*
 * Counts the started activities of one Application through lifecycle callbacks, to detect the app
 * coming forward and to pass on every resume. Listeners sit in a copy-on-write list, so they can
 * be added or removed from any thread while callbacks iterate over it. The start count is only
 * read and written inside the lifecycle callbacks.
 */
package com.meta.android.mpg.mix.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity monitor: tells its listeners when the app comes to the foreground (onActive) and
 * when another activity is resumed (onChanged).
 */
public class ComponentRegistry {

    public interface EventListener {
        void onActive();

        void onChanged();
    }

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The application registered last; a repeat call with it returns early, so its callbacks are
     * never added twice.
     */
    private Application registered;
    private int started;

    private ComponentRegistry() {
    }

    public static ComponentRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registers once per application.
     */
    public synchronized void register(Application app) {
        if (registered == app) {
            return;
        }
        registered = app;
        // The count restarts at zero for the new application's callbacks.
        started = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment tests the old value, so only the step from 0 to 1 fires onActive.
                // Example: A starts (0 to 1, onActive), B starts (1 to 2, nothing), both stop
                // (back to 0), A starts again (onActive).
                if (started++ == 0) {
                    for (EventListener listener : listeners) {
                        listener.onActive();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Fires on every resume, including the first, so onChanged follows onActive when
                // the app comes forward.
                for (EventListener listener : listeners) {
                    listener.onChanged();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static class Holder {
        private static final ComponentRegistry INSTANCE = new ComponentRegistry();
    }
}
