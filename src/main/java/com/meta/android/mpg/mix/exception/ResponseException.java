/*
 * DownloadException subtype for responses, so callers can catch it apart.
 */
package com.meta.android.mpg.mix.exception;

public class ResponseException extends DownloadException {
    public ResponseException(String message, long code) {
        super(message, code);
    }
}
