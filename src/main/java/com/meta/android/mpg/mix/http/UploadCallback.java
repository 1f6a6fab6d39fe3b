package com.meta.android.mpg.mix.http;

/**
 * Called on the client's thread when a request ends.
 */
public interface UploadCallback {
    void onSuccess(UploadResult result);

    void onFailure(Exception e);
}
