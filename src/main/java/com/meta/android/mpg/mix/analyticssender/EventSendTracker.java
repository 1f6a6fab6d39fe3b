/*
 * Times and logs event sends per thread. prepare() stores the start time in a ThreadLocal, and
 * onSent or onFailed log the milliseconds since then. onFailed also copies the params, adds the
 * event key as "kind", and hands the map to MemoryEventCache.
 */
package com.meta.android.mpg.mix.analyticssender;

import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.event.EventBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows each send: an event that the analytics call could not send goes, with its params, to
 * MemoryEventCache for upload.
 */
public class EventSendTracker {
    /**
     * Kept per thread, so sends running on different threads do not overwrite each other's start
     * time.
     */
    private static final ThreadLocal<Long> START = new ThreadLocal<>();

    public static void prepare() {
        START.set(System.currentTimeMillis());
    }

    public static void onSent(EventBuilder builder) {
        DebugLog.log("event %s sent in %d ms", builder.getKey(), elapsed());
    }

    public static void onFailed(EventBuilder builder, Map<String, Object> params) {
        DebugLog.log("event %s failed after %d ms, cached", builder.getKey(), elapsed());
        // The params are copied so that adding "kind" leaves the caller's map unchanged; an
        // existing "kind" entry is overwritten by the event key.
        Map<String, Object> fields = new HashMap<>(params);
        fields.put("kind", builder.getKey());
        MemoryEventCache.getInstance().cacheEvent(fields);
    }

    private static long elapsed() {
        Long start = START.get();
        // Gives 0 when prepare() was never called on this thread.
        return start == null ? 0 : System.currentTimeMillis() - start;
    }
}
