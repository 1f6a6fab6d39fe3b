/*
 * One method, rebuild, which is handed a File to work on.
 */
package com.meta.android.mpg.mix.callback;

import java.io.File;

public interface Rebuilder {
    void rebuild(File file);
}
