package com.meta.android.mpg.mix.file;

import java.io.Closeable;

public class IoUtil {
    /**
     * Closes each one that is not null; errors are ignored.
     */
    public static void close(Closeable... closeables) {
        for (Closeable c : closeables) {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }
}
