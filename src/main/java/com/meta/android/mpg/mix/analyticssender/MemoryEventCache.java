/*
 * Keeps analytics events that could not be sent and uploads them again to the log URL. cacheEvent
 * stores each event in the database on a background executor and falls back to an in-memory list
 * when the insert throws. flushCache runs on register and on every listener callback; it uploads
 * up to 20 in-memory events and up to 20 database rows. Entries are removed only after the upload
 * reports success, so after a failed upload they stay for the next flush.
 */
package com.meta.android.mpg.mix.analyticssender;

import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.device.ErrorReporter;
import com.meta.android.mpg.mix.device.JsonUtil;
import com.meta.android.mpg.mix.device.TaskExecutor;
import com.meta.android.mpg.mix.http.BodyProvider;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.http.UploadCallback;
import com.meta.android.mpg.mix.http.UploadResult;
import com.meta.android.mpg.mix.model.CacheEvent;
import com.meta.android.mpg.mix.monitor.ComponentRegistry;
import com.meta.android.mpg.mix.storage.EventDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryEventCache implements ComponentRegistry.EventListener {


    /**
     * Synchronized because cacheEvent adds from executor threads while flushes read and remove
     * from other threads.
     */
    private List<Map<String, Object>> pendingEvents = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private MemoryEventCache() {
    }

    // Uploads at most 20 of the events kept in memory
    private void sendMemoryCache() {
        if (pendingEvents.isEmpty()) {
            return;
        }
        List<Map<String, Object>> batch = new ArrayList<>();
        // Copied out of the subList view so the batch stays fixed while the list changes; with 25
        // pending, the first 20 are sent and 5 wait for the next flush.
        batch.addAll(pendingEvents.subList(0, Math.min(pendingEvents.size(), 20)));
        sendLogs(batch, new UploadCallback() {
            @Override
            public void onSuccess(UploadResult result) {
                ErrorReporter.log("sendMemoryCache success");
                // removeAll drops every entry equal to one in the batch, including equal maps
                // added after the copy was taken.
                pendingEvents.removeAll(batch);
            }

            @Override
            public void onFailure(Exception e) {
                ErrorReporter.log("sendMemoryCache failed. " + e.getMessage());
            }
        });
    }

    public static MemoryEventCache getInstance() {
        return MemoryEventCache.Holder.instance;
    }

    /**
     * Wraps the events as {"log": [...]} and posts them; the JSON is built only when the HTTP
     * client asks for the body.
     */
    private static void sendLogs(List<Map<String, Object>> data, UploadCallback cb) {
        ErrorReporter.log("sendLog body body: ");
        final Map<String, Object> body = new HashMap<>();
        body.put("log", data);
        HttpClient
            .getInstance(AppContext.getContext(), 1)
            .request(
                ConfigProvider.getInstance().getLogUrl(),
                "POST",
                RequestHeaders.create(),
                new BodyProvider() {
                    @Override
                    public String getBody() {
                        String bodyStr = JsonUtil.toJson(body);
                        DebugLog.log("sendCacheEvent body: " + bodyStr);
                        return bodyStr;
                    }
                },
                cb);
    }

    private void sendDbCache() {
        // Database work runs off the calling thread, so flushCache returns before the query or the
        // upload finishes.
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Yields the 20 oldest rows by _id, or an empty list if the query fails.
                final List<CacheEvent> cacheEvents = EventDao.getInstance()
                    .queryEvents();
                if (cacheEvents.isEmpty()) {
                    ErrorReporter.log("no more db cache event");
                    return;
                }

                final List<Map<String, Object>> logMapList = new ArrayList<>();
                for (CacheEvent cacheEvent : cacheEvents) {
                    logMapList.add(cacheEvent.convertToMap());
                }

                if (logMapList.isEmpty()) {
                    ErrorReporter.log("no more db cache event 2");
                    return;
                }

                sendLogs(logMapList, new UploadCallback() {
                    @Override
                    public void onSuccess(UploadResult result) {
                        ErrorReporter.log("xxxx====send db cache event success.");
                        // Deletes by row id exactly the rows that were sent; rows inserted in the
                        // meantime are left for a later flush.
                        EventDao.getInstance().deleteEvents(cacheEvents);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ErrorReporter.log("xxxx====send db cache event fail.", e);
                    }
                });
            }
        });
    }

    @Override
    public void onActive() {
        flushCache();
    }

    /**
     * The map is read later on the executor thread, so changes the caller makes after this call
     * can end up in the stored JSON.
     */
    public void cacheEvent(final Map<String, Object> fields) {
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String dataStr = JsonUtil.toJson(fields);
                try {
                    EventDao.getInstance().insert(dataStr, System.currentTimeMillis());
                } catch (Exception e) {
                    // Keeps the map itself when the insert throws; it exists only in memory, so it
                    // is lost if the process ends before a flush uploads it.
                    pendingEvents.add(fields);
                }
            }
        });
    }

    public void register() {
        // Removing first keeps repeated register calls from leaving this listener registered
        // twice.
        ComponentRegistry.getInstance().removeListener(this);
        ComponentRegistry.getInstance().addListener(this);
        flushCache();
    }

    /**
     * The lock covers only starting the two uploads, which then complete asynchronously.
     */
    public synchronized void flushCache() {
        sendMemoryCache();
        sendDbCache();
    }

    @Override
    public void onChanged() {
        flushCache();
    }

    /**
     * Creates the singleton on the first getInstance call, and class initialization makes that
     * creation thread-safe.
     */
    private static class Holder {
        private static final MemoryEventCache instance = new MemoryEventCache();
    }
}
