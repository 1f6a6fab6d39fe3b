/*
 * Reads and writes 16- and 32-bit little-endian unsigned values at a byte offset; the low byte
 * comes first.
 */
package com.meta.android.mpg.mix.binary;

/**
 * Little-endian unsigned values, as the zip format stores them.
 */
public class ByteUtil {
    public static int readUInt16(byte[] buf, int off) {
        // The & 0xff stops sign extension: bytes {0x34, 0x12} give 0x1234, and 0xff reads as 255
        // rather than -1.
        return (buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8;
    }

    public static long readUInt32(byte[] buf, int off) {
        // The high half is widened to long before the shift, so {0xff, 0xff, 0xff, 0xff} gives
        // 4294967295 instead of a negative int.
        return readUInt16(buf, off) | (long) readUInt16(buf, off + 2) << 16;
    }

    public static void writeUInt16(int value, byte[] buf, int off) {
        buf[off] = (byte) value;
        // Only the low 16 bits are written; higher bits of value are dropped.
        buf[off + 1] = (byte) (value >>> 8);
    }

    public static void writeUInt32(long value, byte[] buf, int off) {
        writeUInt16((int) value, buf, off);
        // The low half goes to off and the high half to off + 2, so 0x12345678 is written as 78 56
        // 34 12.
        writeUInt16((int) (value >>> 16), buf, off + 2);
    }
}
