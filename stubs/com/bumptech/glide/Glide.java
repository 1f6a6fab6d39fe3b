/*
 * Replacement for Glide 4 (not the library; only what ImageLoader calls): fetches a picture over HTTP off the main
 * thread, decodes it with BitmapFactory, scales and rounds it as the request asks and hands it to the target on the
 * main thread. Fetched bytes are kept in a small in-memory cache, so a preload spares the later load its fetch.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.util.LruCache;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final LruCache<String, byte[]> CACHE = new LruCache<String, byte[]>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    public static RequestBuilder with(View view) {
        return with(view.getContext());
    }

    public static RequestBuilder with(Context context) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
        return new RequestBuilder(context);
    }

    /** The bytes at the URL, from the cache or fetched; runs off the main thread. */
    static byte[] fetch(String url) throws IOException {
        byte[] cached = CACHE.get(url);
        if (cached != null) {
            return cached;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            byte[] data = out.toByteArray();
            CACHE.put(url, data);
            return data;
        } finally {
            conn.disconnect();
        }
    }
}
