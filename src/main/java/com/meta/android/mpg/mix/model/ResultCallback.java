/*
 * Outcome callback: a typed result on success, or a numeric code and message on failure.
 */
package com.meta.android.mpg.mix.model;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
