/*
 * Every reporter sends events through getInstance(), which is a single DefaultEventSender. That
 * instance is created by the holder class on the first call. Subclasses implement send and can
 * start from getCommonParams.
 */
package com.meta.android.mpg.mix.analyticssender;

import com.meta.android.mpg.mix.common.ExtraParamsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's events. getInstance() is the sender every reporter goes through.
 */
public abstract class EventSender {

    public static EventSender getInstance() {
        return Holder.INSTANCE;
    }

    public abstract void send(String event, Map<String, Object> props);

    protected Map<String, Object> getCommonParams() {
        // A fresh copy on each call, so a sender can add fields without changing the map the
        // provider returns.
        return new HashMap<String, Object>(ExtraParamsManager.getInstance().getExtraParams());
    }

    private static class Holder {
        private static final EventSender INSTANCE = new DefaultEventSender();
    }
}
