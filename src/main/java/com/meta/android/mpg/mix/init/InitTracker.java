/*
 * Each start-up step sends one named analytics event through EventSender; only a failure carries
 * properties, its code and message, while the others send an empty map.
 */
package com.meta.android.mpg.mix.init;

import com.meta.android.mpg.mix.analyticssender.EventSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the steps of start-up.
 */
class InitTracker {

    static void reportStart() {
        send("init_start", new HashMap<String, Object>());
    }

    static void reportSuccess() {
        send("init_success", new HashMap<String, Object>());
    }

    static void reportMaintenance() {
        send("init_maintenance", new HashMap<String, Object>());
    }

    /**
     * Both values go into the map as given, null included.
     */
    static void reportFailure(String code, String message) {
        Map<String, Object> props = new HashMap<>();
        props.put("code", code);
        props.put("message", message);
        send("init_fail", props);
    }

    private static void send(String event, Map<String, Object> props) {
        EventSender.getInstance().send(event, props);
    }
}
