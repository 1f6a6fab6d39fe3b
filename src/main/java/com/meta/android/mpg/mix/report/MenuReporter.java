/*
 * Sends the assistant menu's events. Showing the menu and clicking the coin entry send named
 * events with no properties, while an item click sends its title.
 */
package com.meta.android.mpg.mix.report;

import com.meta.android.mpg.mix.analyticssender.EventSender;

import java.util.HashMap;
import java.util.Map;

/**
 * The assistant menu's reports, through EventSender.
 */
public class MenuReporter {

    public static void reportMenuShow() {
        EventReporter.send("menu_show");
    }

    /**
     * The title is sent as given, and a null title is sent as a null value.
     */
    public static void reportItemClick(String title) {
        Map<String, Object> props = new HashMap<>();
        props.put("title", title);
        EventSender.getInstance().send("menu_item_click", props);
    }

    public static void reportLecoinClick() {
        EventReporter.send("menu_lecoin_click");
    }
}
