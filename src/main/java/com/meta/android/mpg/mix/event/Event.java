/*
 * Immutable event carrying only the integer code it was dispatched with.
 */
package com.meta.android.mpg.mix.event;

public class Event {
    private final int code;

    public Event(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
