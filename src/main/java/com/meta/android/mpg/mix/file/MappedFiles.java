/*
 * Memory-maps files through RandomAccessFile channels and copies between channels. The map calls,
 * transfer and the flush step of unmap all synchronize on one static lock. unmap flushes and
 * clears the buffer, then reflectively calls FileChannelImpl.unmap when that class and method were
 * found at class load; otherwise only the flush happens.
 */
package com.meta.android.mpg.mix.file;

import com.meta.android.mpg.mix.device.ErrorReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class MappedFiles {
    /**
     * Must stay declared before unmapMethod: static initializers run in textual order, and
     * loadUnmapMethod reads this field.
     */
    private static final Class<?> fileChannelClass = loadFileChannelClass();
    private static final Method unmapMethod = loadUnmapMethod();

    private static final Object lock = new Object();

    public static RandomAccessFile open(File file, String mode) throws FileNotFoundException {
        return new RandomAccessFile(file, mode);
    }

    private static Class<?> loadFileChannelClass() {
        try {
            return Class.forName("sun.nio.ch.FileChannelImpl");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static MappedByteBuffer map(RandomAccessFile file, long offset, long size)
            throws IOException {
        // Defaults to READ_WRITE, so the file must have been opened with mode "rw".
        return map(file, FileChannel.MapMode.READ_WRITE, offset, size);
    }

    public static MappedByteBuffer map(RandomAccessFile file, FileChannel.MapMode mode, long offset,
                                       long size) throws IOException {
        synchronized (lock) {
            return file.getChannel().map(mode, offset, size);
        }
    }

    public static void unmap(MappedByteBuffer buffer) {
        synchronized (lock) {
            if (buffer != null) {
                // force writes changes back to the file, and clear only resets position and limit;
                // failures are logged and not thrown.
                try {
                    ((Buffer) buffer.force()).clear();
                } catch (Throwable t) {
                    ErrorReporter.logError(t, "<h4xd6d>");
                }
            }
        }
        try {
            // Runs outside the lock; any failure of the reflective call is logged and swallowed.
            if (unmapMethod != null) unmapMethod.invoke(fileChannelClass, buffer);
        } catch (Throwable t) {
            ErrorReporter.logError(t, "<h4xd6d>");
        }
    }

    public static void transfer(FileChannel fromChannel, long fromPos, FileChannel toChannel,
                                long toPos, long count) throws IOException {
        synchronized (lock) {
            // position(toPos) returns the target channel, so the write offset is set before
            // copying. transferTo reads from fromPos without moving fromChannel's own position and
            // may copy fewer than count bytes.
            fromChannel.transferTo(fromPos, count, toChannel.position(toPos));
        }
    }

    public static boolean extendFile(File file, long toLength) throws IOException {
        // setLength can grow or truncate the file. On failure the file is closed and the original
        // error is rethrown, so this returns true or throws, never false.
        RandomAccessFile raFile = new RandomAccessFile(file, "rw");
        try {
            raFile.setLength(toLength);
        } catch (Throwable t) {
            try {
                raFile.close();
            } catch (Throwable t1) {
                //ignore
            }
            throw t;
        }
        raFile.close();
        return true;
    }

    private static Method loadUnmapMethod() {
        try {
            if (fileChannelClass == null) return null;
            Method method = fileChannelClass.getDeclaredMethod("unmap", MappedByteBuffer.class);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            return null;
        }
    }
}
