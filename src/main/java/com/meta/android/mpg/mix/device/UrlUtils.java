package com.meta.android.mpg.mix.device;

import android.net.Uri;

/**
 * URL helpers.
 */
public class UrlUtils {

    /**
     * Adds key=value (the value encoded) to the URL's query, before any #fragment. A null URL stays null.
     */
    public static String appendParam(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        String separator = base.contains("?") ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?";
        return base + separator + key + "=" + Uri.encode(value == null ? "" : value) + fragment;
    }
}
