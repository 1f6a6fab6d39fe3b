/*
 * A missing file counts as success; only an existing file that cannot be deleted throws
 * IOException.
 */
package com.meta.android.mpg.mix.files;

import java.io.File;
import java.io.IOException;

public class FileOps {
    public static void deleteIfExists(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }
}
