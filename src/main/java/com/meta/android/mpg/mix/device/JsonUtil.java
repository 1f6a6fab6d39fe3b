/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package com.meta.android.mpg.mix.device;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * Returns null for malformed JSON.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            // Any exception, not only a syntax error, is logged and turned into null, so callers
            // must check for null.
            ErrorReporter.logError(e, "fromJson");
            return null;
        }
    }
}
