/*
 * Sends one named event through AnalyticsBridge with the common parameters merged in, and reports
 * success or failure to EventSendTracker.
 */
package com.meta.android.mpg.mix.analyticssender;

import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.event.EventBuilder;

import java.util.HashMap;
import java.util.Map;

public class DefaultEventSender extends EventSender {

    @Override
    public void send(String event, Map<String, Object> props) {
        EventSendTracker.prepare();
        EventBuilder builder = new EventBuilder(event, "");
        // Common params are added first, so a key also present in props takes the caller's value.
        Map<String, Object> extra = new HashMap<>();
        extra.putAll(getCommonParams());
        extra.putAll(props);
        try {
            Object e = AnalyticsBridge.getInstance().createEvent(builder.getKey(), builder.getValue());
            if (e == null) {
                // No context yet or no event class: nothing can be sent, so the event is cached.
                throw new IllegalStateException("event not created");
            }
            AnalyticsBridge.getInstance().sendEvent(e, extra);
            DebugLog.log("send event success.", builder.getKey(), builder.getValue());
            EventSendTracker.onSent(builder);
        } catch (Exception e) {
            EventSendTracker.onFailed(builder, extra);
            DebugLog.log("send event fail.", builder.getKey(), builder.getValue(), e);
        }
    }
}
