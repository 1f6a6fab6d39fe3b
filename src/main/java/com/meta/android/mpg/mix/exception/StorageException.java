/*
 * DownloadException subtype for storage, keeping the parent's message and code.
 */
package com.meta.android.mpg.mix.exception;

public class StorageException extends DownloadException {
    public StorageException(String message, long code) {
        super(message, code);
    }
}
