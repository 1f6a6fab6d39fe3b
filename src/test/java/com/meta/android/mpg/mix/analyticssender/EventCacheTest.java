/*
 * Checks the analytics path against a local PlatformServer. EventSender stores each event through
 * EventDao. A flush of MemoryEventCache uploads the stored events to /sdk/log and deletes them
 * after an HTTP 200, but keeps them after a 500 so the next flush retries. An event sent while
 * SdkConfig has no context is still stored.
 */
package com.meta.android.mpg.mix.analyticssender;

import android.app.Application;

import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.CacheEvent;
import com.meta.android.mpg.mix.sdk.SdkConfig;
import com.meta.android.mpg.mix.storage.EventDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import platform.PlatformServer;

import static example.Example.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventCacheTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MixManager.getInstance().init(app, "game-1");
        server = PlatformServer.start(app);
    }

    /**
     * Scans every cached row and matches on the "kind" value in its map; String.valueOf turns a
     * missing kind into "null" instead of throwing.
     */
    private boolean stored(String kind) {
        for (CacheEvent event : EventDao.getInstance().queryEvents()) {
            if (String.valueOf(event.convertToMap().get("kind")).equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private boolean uploaded(String kind) {
        List<String> bodies = server.received("/sdk/log");
        // Only the latest body sent to /sdk/log counts, so an earlier upload of the same kind
        // cannot satisfy a later check.
        return !bodies.isEmpty() && bodies.get(bodies.size() - 1).contains("\"kind\":\"" + kind + "\"");
    }

    @Test
    public void eventIsStoredUploadedAndDeleted() throws Exception {
        server.logStatus = 200;
        EventSender.getInstance().send("pay_click", Collections.<String, Object>singletonMap("amount", 6));
        waitFor(() -> stored("pay_click"));
        assertTrue(stored("pay_click"));

        MemoryEventCache.getInstance().flushCache();
        waitFor(() -> !stored("pay_click"));
        assertTrue(uploaded("pay_click"));
        // The uploaded body is a JSON object whose "log" array holds the events.
        assertTrue(server.received("/sdk/log").get(server.received("/sdk/log").size() - 1).startsWith("{\"log\":["));
        assertFalse(stored("pay_click"));
    }

    @Test
    public void eventSentBeforeTheSdkContextIsSetIsCached() throws Exception {
        Field context = SdkConfig.class.getDeclaredField("context");
        context.setAccessible(true);
        // Sets the private context field to null by reflection, so the send happens while the SDK
        // has no context.
        context.set(SdkConfig.getInstance(), null);
        EventSender.getInstance().send("early_event", Collections.<String, Object>emptyMap());
        waitFor(() -> stored("early_event"));
        assertTrue(stored("early_event"));
    }

    @Test
    public void failedUploadKeepsEventForNextFlush() throws Exception {
        server.logStatus = 500;
        EventSender.getInstance().send("menu_open", Collections.<String, Object>emptyMap());
        waitFor(() -> stored("menu_open"));
        MemoryEventCache.getInstance().flushCache();
        waitFor(() -> uploaded("menu_open"));
        // Leaves time for the 500 response to be handled, so a wrongful delete would already have
        // happened before the check.
        Thread.sleep(300);
        assertTrue(stored("menu_open"));

        server.logStatus = 200;
        MemoryEventCache.getInstance().flushCache();
        waitFor(() -> !stored("menu_open"));
        assertFalse(stored("menu_open"));
    }
}
