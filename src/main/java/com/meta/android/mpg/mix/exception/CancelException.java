/*
 * Checked exception for a cancelled operation, carrying a numeric code beside its message.
 */
package com.meta.android.mpg.mix.exception;

public class CancelException extends Exception {
    public final long code;

    public CancelException(String message, long code) {
        super(message);
        this.code = code;
    }
}
