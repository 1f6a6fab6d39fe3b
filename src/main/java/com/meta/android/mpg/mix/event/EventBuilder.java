/*
 * Immutable pair whose key and value are set once in the constructor and only read afterwards.
 */
package com.meta.android.mpg.mix.event;

/**
 * An event's key (its name) and value.
 */
public class EventBuilder {
    private final String key;
    private final String value;

    public EventBuilder(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
