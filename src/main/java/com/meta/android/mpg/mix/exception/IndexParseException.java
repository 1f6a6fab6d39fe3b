/*
 * DownloadException subtype for index parsing; message and code pass through unchanged.
 */
package com.meta.android.mpg.mix.exception;

public class IndexParseException extends DownloadException {
    public IndexParseException(String message, long code) {
        super(message, code);
    }
}
