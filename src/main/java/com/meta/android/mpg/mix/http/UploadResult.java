package com.meta.android.mpg.mix.http;

/**
 * A successful response: its HTTP code and body.
 */
public class UploadResult {
    public final int code;
    public final String body;

    public UploadResult(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
