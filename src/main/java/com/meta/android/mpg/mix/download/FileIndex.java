package com.meta.android.mpg.mix.download;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The segments of the data file to download and which of them are on disk.
 */
abstract class FileIndex {
    /**
     * The size of the data file.
     */
    long dataFile;
    final List<Segment> segments = new ArrayList<>();

    abstract void save(File file) throws IOException;

    static class Segment {
        final long start;
        final long end;
        boolean done;

        Segment(long start, long end) {
            this.start = start;
            this.end = end;
        }

        boolean isComplete() {
            return done;
        }
    }
}
