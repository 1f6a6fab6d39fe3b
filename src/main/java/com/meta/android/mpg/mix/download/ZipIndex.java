package com.meta.android.mpg.mix.download;

import com.meta.android.mpg.mix.callback.EntryFilter;
import com.meta.android.mpg.mix.callback.EntryRegistry;
import com.meta.android.mpg.mix.callback.SizeResolver;
import com.meta.android.mpg.mix.device.ErrorReporter;
import com.meta.android.mpg.mix.file.IoUtil;
import com.meta.android.mpg.mix.zip.LocalFileEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * The index of a zip download: the segments of the wanted entries, the tail already on disk, and the key of
 * an encoded archive. It is saved beside the download so that a later run resumes it.
 */
class ZipIndex extends FileIndex {
    byte[] key;

    /**
     * Entries that the filter accepts or that have a size to write are fetched, in segments of at most
     * segmentSize bytes; everything from start to size is on disk already.
     */
    static ZipIndex build(List<LocalFileEntry> all, EntryFilter filter, EntryRegistry registry, SizeResolver sizeResolver,
                          String source, byte[] key, long start, long size, long segmentSize) {
        ZipIndex index = new ZipIndex();
        index.key = key;
        for (LocalFileEntry entry : all) {
            if (!filter.accept(entry.name) && sizeResolver.resolve(entry.name) <= 0) {
                continue;
            }
            long end = Math.min(entry.end, start);
            for (long pos = entry.start; pos < end; pos += segmentSize) {
                index.segments.add(new Segment(pos, Math.min(pos + segmentSize, end)));
            }
        }
        Segment tail = new Segment(start, size);
        tail.done = true;
        index.segments.add(tail);
        ErrorReporter.log("<h4xd6d> %s index with %s segments", source, index.segments.size());
        return index;
    }

    /**
     * The index saved in file, or null when there is none or the data file is shorter than it says.
     */
    static ZipIndex open(File file, RandomAccessFile local) {
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            ZipIndex index = new ZipIndex();
            index.key = new byte[in.readInt()];
            in.readFully(index.key);
            index.dataFile = in.readLong();
            for (int n = in.readInt(); n > 0; n--) {
                Segment segment = new Segment(in.readLong(), in.readLong());
                segment.done = in.readBoolean();
                index.segments.add(segment);
            }
            return local.length() < index.dataFile ? null : index;
        } catch (IOException e) {
            ErrorReporter.logError(e, "<h4xd6d> index " + file);
            return null;
        } finally {
            IoUtil.close(in);
        }
    }

    ZipIndex load(RandomAccessFile local, long size, boolean clear) {
        dataFile = size;
        for (Segment segment : segments) {
            segment.done &= !clear;
        }
        return this;
    }

    @Override
    void save(File file) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(key.length);
            out.write(key);
            out.writeLong(dataFile);
            out.writeInt(segments.size());
            for (Segment segment : segments) {
                out.writeLong(segment.start);
                out.writeLong(segment.end);
                out.writeBoolean(segment.done);
            }
        } finally {
            out.close();
        }
    }
}
