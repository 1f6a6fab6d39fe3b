/*
 * Receives a name together with start and end positions as longs.
 */
package com.meta.android.mpg.mix.callback;

public interface ChunkWriter {
    void write(String name, long start, long end);
}
