/*
 * Maps a name to a File through its single locate method.
 */
package com.meta.android.mpg.mix.callback;

import java.io.File;

public interface FileLocator {
    File locate(String name);
}
