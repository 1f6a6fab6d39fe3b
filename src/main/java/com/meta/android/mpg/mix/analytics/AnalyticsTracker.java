/*
 * Reports the bind-phone screen being shown, with whether it is a modify and where it came from,
 * through the shared EventSender.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.analyticssender.EventSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what the player sees of the account screens.
 */
public class AnalyticsTracker {

    public static void onBindPhoneShow(boolean isModify, String from) {
        Map<String, Object> props = new HashMap<>();
        // The flag is put in as a Boolean, not as text.
        props.put("modify", isModify);
        props.put("from", from);
        EventSender.getInstance().send("bind_phone_show", props);
    }
}
