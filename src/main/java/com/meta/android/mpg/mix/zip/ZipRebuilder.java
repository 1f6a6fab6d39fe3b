/*
 * Builds a smaller ZIP archive that keeps only the named entries of an existing one. readRecords
 * parses the central directory into records that hold each entry's raw header bytes. It sorts them
 * by data offset and gives each a chunkSize that reaches to the next entry, or to the central
 * directory for the last one. rebuild copies the selected chunks back to back into a new file,
 * appends their headers unchanged, and ends with a freshly built end-of-central-directory record
 * whose counts, size and offset describe the new layout.
 */
package com.meta.android.mpg.mix.zip;

import com.meta.android.mpg.mix.binary.ByteUtil;
import com.meta.android.mpg.mix.device.ErrorReporter;
import com.meta.android.mpg.mix.files.FileOps;
import com.meta.android.mpg.mix.io.ByteRange;
import com.meta.android.mpg.mix.file.IoUtil;
import com.meta.android.mpg.mix.file.MappedFiles;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ZipRebuilder {
    /**
     * Orders records by ascending getOffset value, the position of each entry's data in the source
     * file.
     */
    private static int compareByOffset(ZipEntryRecord r1, ZipEntryRecord r2) {
        return (int) (r1.getOffset() - r2.getOffset());
    }

    /**
     * Returns an empty list when no central directory is found. If parsing throws, the stack trace
     * is printed and the records gathered so far are returned, possibly without chunk sizes.
     */
    public static List<ZipEntryRecord> readRecords(File file, long contentLength) {
        RandomAccessFile raf = null;
        List<ZipEntryRecord> records = new ArrayList<>();

        // contentLength bounds the search: only the trailing window that ZipUtil scans can hold
        // the end record.
        ByteRange centralDirRange = ZipUtil.findCentralDirectory(file, contentLength);

        if (centralDirRange == null) {
            ErrorReporter.log("<h4xd6d> central directory is null when get rebuilds");
            return records;
        }

        try {
            raf = new RandomAccessFile(file, "r");
            final long startOffset = centralDirRange.start;
            // The range comes from the end record's size and offset fields, so cdLength is the
            // declared central directory size.
            final int cdLength = (int) (centralDirRange.end - startOffset);
            byte[] cdBuf = new byte[cdLength];

            raf.seek(startOffset);
            raf.read(cdBuf, 0, cdLength);

            int idx = 0;

            // Each central directory file header starts with signature 0x02014b50. The walk stops
            // at the end of the buffer or at the first other signature.
            while (idx < cdLength && ByteUtil.readUInt32(cdBuf, idx) == 0x02014b50L) {
                // Standard ZIP header fields: name length at 28, extra field length at 30 and
                // comment length at 32, with the name starting after the 46-byte fixed part.
                int fileNameLength = ByteUtil.readUInt16(cdBuf, idx + 28);
                int extraFieldLength = ByteUtil.readUInt16(cdBuf, idx + 30);
                int fileCommentLength = ByteUtil.readUInt16(cdBuf, idx + 32);

                byte[] temp = new byte[fileNameLength];
                System.arraycopy(cdBuf, idx + 46, temp, 0, fileNameLength);
                String fileName = new String(temp);
                // For example, a 5-byte name, 9 bytes of extra field and no comment give 46 + 5 +
                // 9 + 0 = 60, so the next header starts 60 bytes later.
                int centralDirLength = 46 + fileNameLength + extraFieldLength + fileCommentLength;

                ZipEntryRecord record = new ZipEntryRecord();
                record.name = fileName;
                // The whole header is copied verbatim; rebuild writes these bytes into the new
                // archive's central directory.
                record.rawBytes = new byte[centralDirLength];
                System.arraycopy(cdBuf, idx, record.rawBytes, 0, centralDirLength);

                idx += centralDirLength;

                records.add(record);
            }

            // Sorting is needed because chunk sizes are taken from neighbouring offsets, and
            // directory order need not match the order of data in the file.
            Collections.sort(records, (r1, r2) -> compareByOffset(r1, r2));

            ZipEntryRecord precedingRecord = null;

            for (ZipEntryRecord record : records) {
                if (precedingRecord != null) {
                    // A chunk spans from an entry's offset to the next entry's offset. For offsets
                    // 0, 120 and 300 with the directory at 450, the sizes are 120, 180 and, at the
                    // last step, 150.
                    precedingRecord.chunkSize = record.getOffset() - precedingRecord.getOffset();
                }

                precedingRecord = record;
            }

            // preceding is the last record
            if (precedingRecord != null) {
                // The last chunk ends where the central directory begins.
                precedingRecord.chunkSize = startOffset - precedingRecord.getOffset();
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            IoUtil.close(raf);
        }

        return records;
    }

    public static boolean rebuild(File file, long rawFileSize, Set<String> using, File savedFile) {
        return rebuild(file, readRecords(file, rawFileSize), using, savedFile);
    }

    /**
     * Resulting zip file structure:
     *
     * [local files...][central directory][end of central directory]
     */
    public static boolean rebuild(File file, List<ZipEntryRecord> records, Set<String> using, File newFile) {
        // An empty record list returns false before the output file is touched.
        if (records.size() == 0) {
            ErrorReporter.log("<h4xd6d> rebuilds.size() == 0");
            return false;
        }

        boolean result = false;

        RandomAccessFile rafOld = null;
        RandomAccessFile rafNew = null;

        try {
            // Any old output is removed and the new file is truncated, so no bytes from an earlier
            // run remain after the end record.
            FileOps.deleteIfExists(newFile);

            rafOld = MappedFiles.open(file, "r");
            rafNew = MappedFiles.open(newFile, "rw");
            rafNew.setLength(0);
            long offset = 0;

            List<ZipEntryRecord> selectedRecords = new ArrayList<>();

            // Names must match exactly, and selected records keep the order of the input list.
            for (ZipEntryRecord r : records) {
                if (using.contains(r.name)) {
                    selectedRecords.add(r);
                }
            }

            // When none of the wanted names are present, the result is false; the finally block
            // still closes both files.
            if (selectedRecords.size() == 0) {
                ErrorReporter.log("<h4xd6d> using.size() == 0");
                return false;
            }

            for (ZipEntryRecord r : selectedRecords) {
                // A chunk size of -1 is rejected; the IOException is caught below, so rebuild
                // returns false.
                if (r.chunkSize == -1) {
                    throw new IOException(r.describe() + "has chunk size -1");
                }

                // Each chunk is copied from its old offset to the running write offset, so the
                // kept entries are packed with no gaps in sorted order.
                MappedFiles.transfer(rafOld.getChannel(), r.getOffset(), rafNew.getChannel(), offset, r.chunkSize);
                r.setNewOffset(offset);
                offset += r.chunkSize;
            }

            // The central directory starts right after the last copied chunk, at the final value
            // of offset.
            rafNew.seek(offset);

            for (ZipEntryRecord r : selectedRecords) {
                rafNew.write(r.rawBytes);
            }

            /**
             * Write End of Central Directory
             */

            long cdOffset = rafNew.getFilePointer();

            // magic
            rafNew.write(new byte[]{ 0x50, 0x4b, 0x05, 0x06 });

            // this disk no and the disk no in central directory starting
            rafNew.write(new byte[]{ 0, 0, 0, 0 });

            // entries in this disk, and the total entries of the central directory
            byte[] helper = new byte[2];
            // The same count fills both entry fields, because the archive is written as a single
            // disk.
            ByteUtil.writeUInt16(selectedRecords.size(), helper, 0);
            rafNew.write(helper);
            rafNew.write(helper);

            helper = new byte[4];
            // cdOffset is where the end record begins, so subtracting the directory start gives
            // its size. For example, 300 bytes of chunks and 120 bytes of headers give cdOffset
            // 420 and size 120.
            long cdSize = cdOffset - offset;
            ByteUtil.writeUInt32(cdSize, helper, 0);
            rafNew.write(helper);

            helper = new byte[4];
            // The directory offset field is the end of the copied data, which is the start of the
            // headers.
            ByteUtil.writeUInt32(offset, helper, 0);
            rafNew.write(helper);

            // comment length
            rafNew.write(new byte[]{ 0, 0 });

            // true is set only after the whole end record has been written; any throwable before
            // this leaves the result false.
            result = true;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Both files are closed on every path, including the early return when nothing is
            // selected.
            IoUtil.close(rafOld, rafNew);
        }

        return result;
    }
}
