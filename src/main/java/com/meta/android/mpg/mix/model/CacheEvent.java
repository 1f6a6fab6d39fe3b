/*
 * Holds a cached event's id, its fields as JSON and the time it was stored; convertToMap turns
 * these back into one mutable map.
 */
package com.meta.android.mpg.mix.model;

import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.device.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of t_events: the event's fields as JSON and the time it was stored.
 */
public class CacheEvent {
    private final int eventId;
    private final String data;
    private final long timestamp;

    public CacheEvent(int eventId, String data, long timestamp) {
        this.eventId = eventId;
        this.data = data;
        this.timestamp = timestamp;
    }

    public int getEventId() {
        return eventId;
    }

    /**
     * When JsonUtil returns null the map holds only timestamp; a timestamp field inside the JSON
     * is replaced by the stored time.
     */
    public Map<String, Object> convertToMap() {
        Map<String, Object> map = JsonUtil.fromJson(data, new TypeToken<Map<String, Object>>() {
        }.getType());
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("timestamp", timestamp);
        return map;
    }
}
