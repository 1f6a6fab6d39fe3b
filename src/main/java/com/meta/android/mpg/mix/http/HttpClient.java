/*
 * Sends HTTP requests on a fixed thread pool and reports each outcome to an UploadCallback on a
 * pool thread. getInstance keeps one client per pool size, so callers asking for the same size
 * share its threads and queue. A request task opens the connection, writes the body, checks the
 * status and reads the whole response as UTF-8 text.
 */
package com.meta.android.mpg.mix.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests in the background, at most maxRequests at a time per client. A response outside
 * 2xx is a failure.
 */
public class HttpClient {
    /**
     * Clients keyed by maxRequests; an entry and its thread pool stay for the life of the process.
     */
    private static final Map<Integer, HttpClient> CLIENTS = new ConcurrentHashMap<>();

    private final ExecutorService executor;

    private HttpClient(int maxRequests) {
        executor = Executors.newFixedThreadPool(maxRequests);
    }

    public static HttpClient getInstance(Context context, int maxRequests) {
        // computeIfAbsent makes the lookup and creation atomic, so concurrent callers with the
        // same size get one client.
        return CLIENTS.computeIfAbsent(maxRequests, HttpClient::new);
    }

    public void request(final String url, final String method, final Map<String, String> headers,
                        final BodyProvider body, final UploadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UploadResult result;
                try {
                    // Any exception, including a status outside 2xx, goes to onFailure; onSuccess
                    // runs only after execute has returned.
                    result = execute(url, method, headers, body);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    private static UploadResult execute(String url, String method, Map<String, String> headers, BodyProvider body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both timeouts are 10000 ms, so a stalled server ends as a failure instead of holding
            // a pool thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    // The body text is produced here, on the pool thread at send time, and encoded
                    // as UTF-8.
                    out.write(body.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // Example: 204 passes and yields an empty body; 304 or 500 throws before any body is
            // read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return new UploadResult(code, out.toString("UTF-8"));
            }
        } finally {
            // Runs on success and on every exception, so no connection is left open.
            conn.disconnect();
        }
    }
}
