/*
 * Keeps listeners per event code in a concurrent map of copy-on-write lists, so register,
 * unregister and dispatch may be called from any thread, while the listener calls themselves
 * always happen on the main thread.
 */
package com.meta.android.mpg.mix.event;

import com.meta.android.mpg.mix.device.MainThreadUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK events by code: dispatch(code) reaches, on the main thread, the listeners registered for that code.
 */
public class EventCenter {
    private final Map<Integer, List<EventListener>> listeners = new ConcurrentHashMap<>();

    private static class Holder {
        private static final EventCenter INSTANCE = new EventCenter();
    }

    public static EventCenter getInstance() {
        return Holder.INSTANCE;
    }

    public void register(int code, EventListener listener) {
        // computeIfAbsent creates the list atomically, so two threads registering the first
        // listeners for a code share one list.
        List<EventListener> list = listeners.computeIfAbsent(code, k -> new CopyOnWriteArrayList<>());
        // A listener already present is not added again, so registering it twice still gives one
        // call per dispatch.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(int code, EventListener listener) {
        List<EventListener> list = listeners.get(code);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void dispatch(final int code) {
        // The list is looked up on the caller's thread; a code that never had a listener posts
        // nothing.
        final List<EventListener> list = listeners.get(code);
        if (list == null) {
            return;
        }
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Event event = new Event(code);
                // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener may unregister
                // itself inside onEvent without breaking the loop.
                for (EventListener listener : list) {
                    listener.onEvent(event);
                }
            }
        });
    }
}
