package com.meta.android.mpg.mix.exception;

/**
 * A download step that failed; code tells the kind of failure.
 */
public class DownloadException extends Exception {
    public final long code;

    public DownloadException(String message, long code) {
        super(message);
        this.code = code;
    }
}
