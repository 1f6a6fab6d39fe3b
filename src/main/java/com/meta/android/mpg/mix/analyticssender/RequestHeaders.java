/*
 * Each call builds a new mutable map holding only the JSON content type with a UTF-8 charset, so
 * callers may add headers to it.
 */
package com.meta.android.mpg.mix.analyticssender;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers of the SDK's JSON requests.
 */
public class RequestHeaders {

    public static Map<String, String> create() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
