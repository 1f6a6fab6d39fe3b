/*
 * run opens the data file, takes its index from createIndex or else readIndex, lets parseIndex act
 * on it, then fetches each incomplete segment through download and fillSegment, saving the index
 * after each. Every request comes from openConnection, which records it so that markDone can
 * disconnect all of them. Tasks passed to submit run on one private thread, and run waits for them
 * before its last save. onFinish is called once, after the connections and the file are closed.
 */
package com.meta.android.mpg.mix.download;

import android.os.Build;

import com.meta.android.mpg.mix.callback.AuthProvider;
import com.meta.android.mpg.mix.callback.CacheProvider;
import com.meta.android.mpg.mix.callback.OssProvider;
import com.meta.android.mpg.mix.callback.ReadableDecoder;
import com.meta.android.mpg.mix.callback.StreamDecoder;
import com.meta.android.mpg.mix.callback.Uploader;
import com.meta.android.mpg.mix.crypto.Fingerprint;
import com.meta.android.mpg.mix.device.ErrorReporter;
import com.meta.android.mpg.mix.exception.CancelException;
import com.meta.android.mpg.mix.exception.DownloadException;
import com.meta.android.mpg.mix.exception.IndexParseException;
import com.meta.android.mpg.mix.exception.ResponseException;
import com.meta.android.mpg.mix.exception.StorageException;
import com.meta.android.mpg.mix.file.IoUtil;
import com.meta.android.mpg.mix.file.MappedFiles;
import com.meta.android.mpg.mix.task.Destination;
import com.meta.android.mpg.mix.task.ParentTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads a file by HTTP ranges, segment by segment, along an index that is saved in dir so that a later
 * run resumes it. Subclasses build the index and act on the segments as they arrive.
 */
public abstract class SegmentDownloader implements Runnable {
    /**
     * Leaves the bytes as read; a decoder may change buf in place before they are written at off.
     */
    static final Decoder DEFAULT_DECODER = (len, buf, off) -> {
    };

    final URL url;
    final String source;
    final File downloadFile;
    final AtomicLong fileSize = new AtomicLong();
    /**
     * The largest segment, in bytes.
     */
    final long segmentSize;
    volatile ProgressListener progressListener;
    /**
     * A non-null value makes run report failure even when no exception was thrown.
     */
    volatile ErrorType errorType;
    private final File indexFile;
    private final int retry;
    private final int readTimeout;
    private final long delay;
    /**
     * One thread, so submitted tasks run in order; once run shuts it down, submit is rejected with
     * RejectedExecutionException.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by its own lock, so that markDone can disconnect them while others are being added.
     */
    private final List<HttpURLConnection> connections = new ArrayList<>();
    /**
     * The last failure seen; onError, run's catch and an interrupted final wait each overwrite it.
     */
    private volatile Throwable error;

    SegmentDownloader(ParentTask parent, URL url, String dir, File file, long segmentSize, int retry, long range1, long range2, Long timeout, Fingerprint parentFps, String patch, Destination dst, String debugName, int shaTest, long delay,
                      OssProvider oss, ReadableDecoder readableDecoder, StreamDecoder decoder, AuthProvider authProvider, CacheProvider cache, Uploader uploader) throws StorageException {
        File folder = new File(dir);
        // The index file lives in this folder, so it must exist or be created here.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new StorageException("cannot create " + dir, 4L);
        }
        this.url = url;
        this.source = debugName != null ? debugName : String.valueOf(url);
        this.downloadFile = file;
        this.indexFile = new File(folder, file.getName() + ".idx");
        this.segmentSize = segmentSize;
        this.retry = retry;
        // Null means 8000 ms; the value serves as both connect and read timeout.
        this.readTimeout = timeout != null ? timeout.intValue() : 8000;
        this.delay = delay;
    }

    abstract FileIndex readIndex(RandomAccessFile file) throws CancelException;

    abstract FileIndex createIndex(File file, RandomAccessFile local);

    abstract void parseIndex(FileIndex index, RandomAccessFile local) throws IndexParseException;

    abstract void onFinish(boolean ok, boolean cleared, Throwable error, long duration);

    abstract Decoder getDecoder();

    /**
     * Resumes the saved index or reads a new one, downloads its incomplete segments, then waits for the
     * submitted tasks, reports the progress once more and finishes.
     */
    @Override
    public void run() {
        long begin = System.currentTimeMillis();
        boolean ok = false;
        RandomAccessFile local = null;
        try {
            local = MappedFiles.open(downloadFile, "rw");
            // createIndex is tried first; readIndex is asked only when it returns null, and with
            // neither the run fails.
            FileIndex index = createIndex(indexFile, local);
            if (index == null) {
                index = readIndex(local);
                if (index == null) {
                    throw new DownloadException("no index for " + source, 4L);
                }
            }
            fileSize.set(index.dataFile);
            parseIndex(index, local);
            onProgress(0, 0, 0, index);
            for (FileIndex.Segment segment : index.segments) {
                // Segments already marked done in the index are skipped, which is how a resumed
                // run avoids fetching them again.
                if (segment.isComplete()) {
                    continue;
                }
                long start = System.currentTimeMillis();
                int retries = download(local, segment);
                // Saving after each segment means an interruption loses at most the segment in
                // flight.
                onProgress(System.currentTimeMillis() - start, segment.end - segment.start, retries, index);
            }
            // The last progress comes once the submitted tasks are done.
            executor.shutdown();
            // The wait is capped at one minute; tasks still running after that do not hold back
            // the final save.
            executor.awaitTermination(1, TimeUnit.MINUTES);
            onProgress(0, 0, 0, index);
            ok = true;
        } catch (Throwable e) {
            // Any Throwable, Errors included, is recorded rather than rethrown, so control still
            // reaches onFinish.
            error = e;
            ErrorReporter.logError(e, "<h4xd6d> " + source);
        } finally {
            // A second shutdown is harmless; after a failure it is the first one, letting
            // submitted tasks finish and the thread end.
            executor.shutdown();
            try {
                executor.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                error = e;
            }
            markDone(true);
            IoUtil.close(local);
        }
        // cleared is true only when the recorded error is a CancelException.
        onFinish(ok && errorType == null, error instanceof CancelException, error, System.currentTimeMillis() - begin);
    }

    private int download(RandomAccessFile local, final FileIndex.Segment segment) throws DownloadException, CancelException {
        Connector connector = new Connector() {
            @Override
            URLConnection connect() throws ResponseException, CancelException {
                URLConnection conn = openConnection(readTimeout);
                // The range end is inclusive, hence end - 1; with start 0, end 1048576 and 40000
                // bytes written, a reconnect asks for bytes=40000-1048575.
                conn.setRequestProperty("Range", "bytes=" + (segment.start + completed) + "-" + (segment.end - 1));
                return conn;
            }
        };
        URLConnection conn = connector.connect();
        // Only 206 is accepted: a 200 would carry the whole file from offset 0 and be written at
        // the wrong place.
        if (getResponseCode(conn) != HttpURLConnection.HTTP_PARTIAL) {
            throw new ResponseException("request " + url + " with response code " + getResponseCode(conn), 4L);
        }
        // This callback never cancels; completed, counted from segment.start, grows inside
        // fillSegment.
        fillSegment(local, segment.start, segment.end - segment.start, conn, (len, buf) -> false, getDecoder(), connector);
        // Marked done only after every byte is written, so a failed segment is fetched again on
        // the next run.
        segment.done = true;
        // Counts reconnects only; the first request is not included.
        return connector.retryCount;
    }

    /**
     * Saves the index, so that a later run resumes from here.
     */
    void onProgress(long deltaMs, long deltaBs, int retry, FileIndex index) throws StorageException {
        try {
            index.save(indexFile);
        } catch (IOException e) {
            throw new StorageException("cannot save " + indexFile + ": " + e, 4L);
        }
    }

    URLConnection openConnection(int timeout) throws ResponseException {
        try {
            // The cast assumes an http or https URL.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Below API 24 the wrapper derives getContentLengthLong from the header; the timeouts
            // are already set on the inner connection.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                conn = new CompatUrlConnection(conn);
            }
            synchronized (connections) {
                connections.add(conn);
            }
            return conn;
        } catch (IOException e) {
            throw new ResponseException("open " + url + " failed: " + e, 4L);
        }
    }

    int getResponseCode(URLConnection conn) throws ResponseException {
        try {
            // This call sends the request if it has not gone yet, so a network failure surfaces
            // here as a ResponseException.
            return ((HttpURLConnection) conn).getResponseCode();
        } catch (IOException e) {
            throw new ResponseException("request " + url + " failed: " + e, 4L);
        }
    }

    /**
     * Writes len bytes from conn at pos, decoded by their file offsets, and tells callback after each read
     * (true cancels). A broken stream reconnects through connector, from where it stopped, up to its retry
     * limit.
     */
    void fillSegment(RandomAccessFile local, long pos, long len, URLConnection conn, FillCallback callback, Decoder decoder,
                     Connector connector) throws DownloadException, CancelException {
        // Each read is capped at the bytes still missing, so no more than len bytes are written.
        byte[] buf = new byte[32768];
        while (connector.completed < len) {
            try (InputStream in = conn.getInputStream()) {
                int n;
                while (connector.completed < len && (n = in.read(buf, 0, (int) Math.min(buf.length, len - connector.completed))) > 0) {
                    long off = pos + connector.completed;
                    // The bytes are decoded in place before the write, with the same offset they
                    // are written at.
                    decoder.decode(n, buf, off);
                    local.seek(off);
                    local.write(buf, 0, n);
                    connector.completed += n;
                    if (callback.onFill(n, buf)) {
                        throw new CancelException("cancelled " + source, 4L);
                    }
                }
                // A stream that ends before len bytes is treated like a broken connection and
                // takes the retry path.
                if (connector.completed < len) {
                    throw new IOException("stream ended at " + connector.completed + " of " + len);
                }
            } catch (IOException e) {
                // Any IOException here, disk write failures included, costs one retry; with a
                // limit of 3 the fourth failure throws.
                if (++connector.retryCount > connector.retryLimit) {
                    throw new ResponseException("fill " + source + " failed: " + e, 4L);
                }
                // Waits longer each time: with a delay of 500 ms, 500, then 1000, then 1500 ms.
                backoff(connector.retryCount);
                // connect builds its Range from completed, so the new request picks up where
                // writing stopped.
                conn = connector.connect();
                if (getResponseCode(conn) != HttpURLConnection.HTTP_PARTIAL) {
                    throw new ResponseException("request " + url + " with response code " + getResponseCode(conn), 4L);
                }
            }
        }
    }

    /**
     * Waits steps times the delay.
     */
    void backoff(int steps) throws CancelException {
        try {
            Thread.sleep(steps * delay);
        } catch (InterruptedException e) {
            // Interrupting the thread during the wait is reported as a cancellation.
            throw new CancelException("interrupted " + source, 4L);
        }
    }

    /**
     * Ends the connections opened so far.
     */
    void markDone(boolean disconnect) {
        synchronized (connections) {
            for (HttpURLConnection conn : connections) {
                // With disconnect false the list is only emptied and the connections stay open.
                if (disconnect) conn.disconnect();
            }
            connections.clear();
        }
    }

    void onError(DownloadException e) {
        // Records the failure that onFinish receives, unless run records another one later.
        error = e;
    }

    void submit(Runnable task) {
        executor.execute(task);
    }

    public void copyFrom(SegmentDownloader other) {
        progressListener = other.progressListener;
    }

    interface Decoder {
        void decode(int len, byte[] buf, long off);
    }

    interface FillCallback {
        boolean onFill(int len, byte[] buf);
    }

    enum ErrorType {
        REBUILD_TASK_ERROR, CHUNK_FILE_ERROR
    }

    /**
     * Opens one range request; completed counts the bytes written so far, so a retry asks for the rest.
     */
    abstract class Connector {
        /**
         * Bytes written so far, counted from the start of the range being filled; fillSegment
         * advances it.
         */
        long completed;
        int retryCount;
        int retryLimit = retry;

        abstract URLConnection connect() throws ResponseException, CancelException;
    }
}
