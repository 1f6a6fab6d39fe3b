package com.meta.android.mpg.mix.io;

/**
 * The bytes from start (included) to end (excluded).
 */
public class ByteRange {
    public final long start;
    public final long end;

    public ByteRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
