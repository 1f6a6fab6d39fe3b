package com.meta.android.mpg.mix.report;

import com.meta.android.mpg.mix.analyticssender.EventSender;

import java.util.HashMap;

/**
 * Reports a named event with no properties of its own, through EventSender.
 */
public class EventReporter {

    public static void send(String name) {
        EventSender.getInstance().send(name, new HashMap<String, Object>());
    }
}
