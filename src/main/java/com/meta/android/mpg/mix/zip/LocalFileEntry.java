package com.meta.android.mpg.mix.zip;

/**
 * One archive entry: its name and its bytes from the local header (start) up to the next entry (end).
 */
public class LocalFileEntry {
    public String name;
    public long start;
    public long end;
}
