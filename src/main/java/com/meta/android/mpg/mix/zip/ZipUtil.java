/*
 * Locates and reads the structure of a ZIP archive stored in a file. The findCentralDirectory
 * overloads turn file, path, offset and length arguments into a ByteRange and end in
 * findEndOfCentralDirectory. That method reads the end-of-central-directory record from a trailing
 * window and returns the directory's start and end. readEntries parses the directory headers into
 * entries sorted by local header offset, each with an exclusive end at the next entry. isEncoded
 * compares the bytes just before contentLength with a fixed marker. Most failures are logged
 * through ErrorReporter and turned into a null result.
 */
package com.meta.android.mpg.mix.zip;

import com.meta.android.mpg.mix.binary.ByteUtil;
import com.meta.android.mpg.mix.device.ErrorReporter;
import com.meta.android.mpg.mix.io.ByteRange;
import com.meta.android.mpg.mix.file.IoUtil;
import com.meta.android.mpg.mix.file.MappedFiles;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZipUtil {
    /**
     * Uses Long.compare so that large offsets order correctly.
     */
    private static int compareByOffset(LocalFileEntry e1, LocalFileEntry e2) {
        return Long.compare(e1.start, e2.start);
    }

    /**
     * Returns null when the file does not exist, as well as when no end record is found.
     */
    public static ByteRange findCentralDirectory(File file, long contentLength) {
        if (!file.exists()) {
            return null;
        }

        // Only the last 4096 bytes before contentLength (all of a smaller archive) are searched, so
        // the end record (22 bytes plus comment) must fall inside that window.
        long start = Math.max(0, contentLength - 4096);
        // For contentLength 10000, the window is bytes 5904 to 10000; for contentLength 1000, it
        // is the whole range 0 to 1000.
        return findCentralDirectory(file, start, contentLength - start);
    }

    public static ByteRange findCentralDirectory(File file, long startOffset, long length) {
        // Converts a start and a length into a range whose end is exclusive.
        return findCentralDirectory(file, new ByteRange(startOffset, startOffset + length));
    }

    public static ByteRange findCentralDirectory(File file, ByteRange range) {
        return findCentralDirectory(file.getAbsolutePath(), range);
    }

    /**
     * Works on the caller's open file, which the caller keeps and must close.
     */
    public static ByteRange findCentralDirectory(RandomAccessFile raf, long startOffset, long length) {
        return findEndOfCentralDirectory(raf, new ByteRange(startOffset, startOffset + length));
    }

    /**
     * Opens its own handle to the path and closes it in finally. Any error is logged and null is
     * returned.
     */
    public static ByteRange findCentralDirectory(String path, ByteRange range) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "rw");
            return findEndOfCentralDirectory(raf, range);
        } catch (Throwable t) {
            ErrorReporter.logError(t, "<h4xd6d>");
        } finally {
            IoUtil.close(raf);
        }
        return null;
    }

    /**
     * Uses the same trailing 4096-byte window as findCentralDirectory(File, long).
     */
    public static List<LocalFileEntry> readEntries(RandomAccessFile raf, long contentLength) {
        long start = Math.max(0, contentLength - 4096);
        // If no end record is found, the null range fails inside readEntries's try block, so the
        // result is null.
        return readEntries(raf, findCentralDirectory(raf, start, contentLength - start));
    }

    /**
     * Returns entries sorted by start, each with an end offset, or null if reading or parsing
     * throws.
     */
    public static List<LocalFileEntry> readEntries(RandomAccessFile raf, ByteRange centralDirRange) {
        MappedByteBuffer centralDirBuf = null;

        try {
            final long startOffset = centralDirRange.start;
            final int cdLength = (int) (centralDirRange.end - startOffset);
            byte[] buf = new byte[cdLength];
            // The directory bytes are mapped and copied into a heap array, so parsing indexes a
            // plain array.
            centralDirBuf = MappedFiles.map(raf, startOffset, cdLength);
            centralDirBuf.get(buf);

            List<LocalFileEntry> entries = new ArrayList<>();

            int idx = 0;

            // Walks ZIP central directory headers (signature 0x02014b50) laid back to back. The
            // walk stops at the end of the directory or at the first other signature.
            while (idx < cdLength && ByteUtil.readUInt32(buf, idx) == 0x02014b50L) {
                LocalFileEntry entry = new LocalFileEntry();

                long compressedSize = ByteUtil.readUInt32(buf, idx + 20);
                // Standard header fields: name length at 28, extra length at 30 and comment length
                // at 32.
                int fileNameLength = ByteUtil.readUInt16(buf, idx + 28);
                int extraFieldLength = ByteUtil.readUInt16(buf, idx + 30);
                int fileCommentLength = ByteUtil.readUInt16(buf, idx + 32);
                // Offset 42 holds the position of the entry's local header, which becomes the
                // start of its span.
                entry.start = ByteUtil.readUInt32(buf, idx + 42);

                byte[] temp = new byte[fileNameLength];
                System.arraycopy(buf, idx + 46, temp, 0, fileNameLength);

                // Decoded with the platform default charset.
                entry.name = new String(temp);

                // For example, a 5-byte name, 9 extra bytes and a 3-byte comment advance idx by
                // 63.
                idx += 46 + fileNameLength + extraFieldLength + fileCommentLength;

                entries.add(entry);
            }

            // Entries must be in offset order before each end is set from its neighbour.
            Collections.sort(entries, (e1, e2) -> compareByOffset(e1, e2));

            LocalFileEntry preceding = null;

            for (LocalFileEntry entry : entries) {
                if (preceding != null) {
                    // Ends are exclusive: an entry ends where the next local header begins.
                    preceding.end = entry.start;
                }

                preceding = entry;
            }

            // preceding is the last entry
            if (preceding != null) {
                preceding.end = startOffset; // also the current central directory offset
            }

            return entries;
        } catch (Throwable t) {
            ErrorReporter.logError(t, "<h4xd6d>");
        } finally {
            // The mapping is released on every path, including after a parse failure.
            MappedFiles.unmap(centralDirBuf);
        }

        return null;
    }

    /**
     * Returns the central directory as a range from its offset to offset plus size, both taken
     * from the end record, or null if no valid record is found.
     */
    public static ByteRange findEndOfCentralDirectory(RandomAccessFile raf, ByteRange searchRange) {
        MappedByteBuffer buf = null;

        try {
            final long startOffset = searchRange.start;
            // The whole search window is mapped and copied at once, so all later checks index
            // byteArray.
            final int endOfCdLength = (int) (searchRange.end - startOffset);
            byte[] byteArray = new byte[endOfCdLength];
            buf = MappedFiles.map(raf, startOffset, endOfCdLength);
            buf.get(byteArray);

            /**
             * When the zip archive does not have comment, we know the exact position where
             * the magic starts. Otherwise, we need to scan the whole bytes array to find it.
             */
            int magicIdx = endOfCdLength - 22;
            // The first check looks at the position the record would have with no comment, which
            // is 22 bytes before the window end; for a 4096-byte window that is index 4074.
            long magic = ByteUtil.readUInt32(byteArray, magicIdx);
            ErrorReporter.log("<h4xd6d> magic 0x%s", Long.toHexString(magic));

            if (magic == 0x06054b50) {
                // Fields at 12 and 16 are the directory size and offset. A size of 500 at offset
                // 9000 gives the range 9000 to 9500.
                long cdSize = ByteUtil.readUInt32(byteArray, magicIdx + 12);
                long cdOffset = ByteUtil.readUInt32(byteArray, magicIdx + 16);
                return new ByteRange(cdOffset, cdOffset + cdSize);
            }

            // The backward scan looks for byte 0x06, the last byte of the signature as stored, and
            // starts near the end, so the candidate closest to the window end is tested first.
            magicIdx = endOfCdLength - 17;

            // Stops at index 3, so the four-byte read that starts three bytes earlier stays inside
            // the array.
            while (--magicIdx >= 3){
                byte b = byteArray[magicIdx];

                if (b == 0x06) {
                    /**
                     * End of central directory record:
                     * 0                   4   Magic
                     * 4                   2   Number of this disk
                     * 6                   2   Disk with central directory
                     * 8                   2   Number of entries on this disk
                     * 10                  2   Total number of entries
                     * 12                  4   Size of central directory
                     * 16                  4   Offset of start of central
                     * directory, relative to start of
                     * archive
                     * 20                  2   Comment length (n)
                     * 22                  n   Comment
                     *
                     */

                    int idx = magicIdx - 3;

                    magic = ByteUtil.readUInt32(byteArray, idx);

                    // A 0x06 byte can occur anywhere in the data, so the full signature must
                    // match.
                    if (magic != 0x06054b50) {
                        continue;
                    }

                    int fixedPartLength = 22;
                    int commentLength = ByteUtil.readUInt16(byteArray, idx + 20);

                    // A candidate is accepted only if its 22 bytes plus its declared comment end
                    // exactly at the window end. For a 4096-byte window, a record at 4000 with a
                    // 74-byte comment passes, because 4000 + 22 + 74 = 4096.
                    if (idx + fixedPartLength + commentLength != endOfCdLength) {
                        continue;
                    }

                    long cdSize = ByteUtil.readUInt32(byteArray, idx + 12);
                    long cdOffset = ByteUtil.readUInt32(byteArray, idx + 16);
                    return new ByteRange(cdOffset, cdOffset + cdSize);
                }
            }

            // No candidate passed, so the method falls through and returns null.
            ErrorReporter.log("<h4xd6d> find nothing");
        } catch (Throwable t) {
            ErrorReporter.logError(t, "<h4xd6d>");
        } finally {
            MappedFiles.unmap(buf);
        }

        return null;
    }

    /**
     * Compared byte for byte with the bytes that end at contentLength in isEncoded.
     */
    public static final byte[] ENCODED_MARKER = new byte[]{
        -70, -38, -85, -80, -61, 79, 38, -11, 5, -11, -31, 7
    };

    /**
     * Returns true only when every marker byte matches. IOException from seek or read propagates
     * to the caller and is not logged.
     */
    public static boolean isEncoded(RandomAccessFile raf, long contentLength) throws IOException {
        ErrorReporter.log("<h4xd6d> isEncode: raf length: %s contentLength %s", raf.length(), contentLength);
        // A contentLength smaller than the marker gives a negative position, which
        // RandomAccessFile.seek rejects with an IOException.
        raf.seek(contentLength - ENCODED_MARKER.length);
        int len = ENCODED_MARKER.length;
        byte[] buffer = new byte[len];
        raf.read(buffer);

        for (int i = 0; i < len; i++) {
            if (buffer[i] != ENCODED_MARKER[i]) {
                return false;
            }
        }

        return true;
    }
}
