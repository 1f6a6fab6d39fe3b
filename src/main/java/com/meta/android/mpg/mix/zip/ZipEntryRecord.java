package com.meta.android.mpg.mix.zip;

import com.meta.android.mpg.mix.binary.ByteUtil;

/**
 * An entry's central header (rawBytes) and the size of its local header and data (chunkSize).
 */
public class ZipEntryRecord {
    public String name;
    public byte[] rawBytes;
    public long chunkSize = -1;

    /**
     * The local header's offset, at byte 42 of the central header.
     */
    public long getOffset() {
        return ByteUtil.readUInt32(rawBytes, 42);
    }

    public void setNewOffset(long offset) {
        ByteUtil.writeUInt32(offset, rawBytes, 42);
    }

    public String describe() {
        return name + " at " + getOffset() + " size " + chunkSize + " ";
    }
}
