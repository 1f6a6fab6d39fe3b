package com.meta.android.mpg.mix.http;

/**
 * Gives a request's body when the request is sent.
 */
public interface BodyProvider {
    String getBody();
}
