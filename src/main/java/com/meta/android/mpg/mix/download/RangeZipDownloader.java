/*
 * Downloads a zip archive over HTTP range requests and turns it into target files once the parts
 * each one needs have arrived. parseZip first reads the content length, then fetches the archive's
 * tail. If the tail carries an XOR key, it decodes the tail in place and switches the shared
 * decoder field so that later segments are decoded the same way. It then locates and fills the
 * central directory and builds a ZipIndex from its entries. parseIndex turns those entries into
 * chunk and rebuild tasks, each holding the segments that overlap it. onProgress drains those
 * lists as segments complete, submits the work to callbacks and reports weighted EXT progress.
 */
package com.meta.android.mpg.mix.download;

import android.os.Build;

import com.meta.android.mpg.mix.callback.AuthProvider;
import com.meta.android.mpg.mix.callback.CacheProvider;
import com.meta.android.mpg.mix.callback.ChunkWriter;
import com.meta.android.mpg.mix.callback.EntryFilter;
import com.meta.android.mpg.mix.callback.EntryRegistry;
import com.meta.android.mpg.mix.callback.ErrorHandler;
import com.meta.android.mpg.mix.callback.FileLocator;
import com.meta.android.mpg.mix.callback.OssProvider;
import com.meta.android.mpg.mix.callback.ReadableDecoder;
import com.meta.android.mpg.mix.callback.Rebuilder;
import com.meta.android.mpg.mix.callback.SizeResolver;
import com.meta.android.mpg.mix.callback.StreamDecoder;
import com.meta.android.mpg.mix.callback.Uploader;
import com.meta.android.mpg.mix.crypto.Fingerprint;
import com.meta.android.mpg.mix.crypto.hash.Hash;
import com.meta.android.mpg.mix.device.ErrorReporter;
import com.meta.android.mpg.mix.exception.CancelException;
import com.meta.android.mpg.mix.exception.DownloadException;
import com.meta.android.mpg.mix.exception.IndexParseException;
import com.meta.android.mpg.mix.exception.ResponseException;
import com.meta.android.mpg.mix.exception.StorageException;
import com.meta.android.mpg.mix.io.ByteRange;
import com.meta.android.mpg.mix.file.MappedFiles;
import com.meta.android.mpg.mix.task.Destination;
import com.meta.android.mpg.mix.task.ParentTask;
import com.meta.android.mpg.mix.zip.LocalFileEntry;
import com.meta.android.mpg.mix.zip.ZipRebuilder;
import com.meta.android.mpg.mix.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads the tail of a zip archive to read its central directory, then schedules
 * rebuild and chunk tasks for the entries as their segments complete.
 */
public class RangeZipDownloader extends SegmentDownloader {

    /**
     * Key length equals the digest size of Hash, so the key buffer in parseZip matches the bytes
     * decodeTail reads.
     */
    private static final int TOKEN_LENGTH = Hash.digest("1").length;
    /**
     * Counts rebuild jobs that finished without throwing; onProgress weighs each at 1000.
     */
    private volatile AtomicInteger rebuildCount = new AtomicInteger();
    /**
     * Counts chunk writes that finished without throwing; onProgress weighs each at 100.
     */
    private volatile AtomicInteger chunkCount = new AtomicInteger();
    /**
     * Guarded by synchronizing on the list itself. parseIndex adds to it, and onProgress removes
     * each task once it has been submitted.
     */
    private final List<ChunkTask> chunkTasks = new ArrayList<>();
    /**
     * Keyed by the target file's absolute path, so entries that map to the same file share one
     * task. Guarded by synchronizing on the map.
     */
    private final Map<String, RebuildTask> rebuildTasks = new HashMap<>();
    /**
     * Sum of weights: 100 per chunk task and 1000 per rebuild task. While it is zero, onProgress
     * reports EXT progress as 1.0.
     */
    volatile long totalWork = 0;
    /**
     * Read through getDecoder. decodeTail or createIndex replaces it with an XOR decoder when a
     * key is found.
     */
    private volatile Decoder decoder = DEFAULT_DECODER;

    volatile EntryFilter fileFilter;
    volatile EntryRegistry fileRegistry;
    volatile SizeResolver sizeResolver;
    volatile ChunkWriter chunkWriter;
    volatile FileLocator fileLocator;
    volatile Rebuilder rebuilder;
    volatile ErrorHandler errorHandler;

    RangeZipDownloader(ParentTask parent, URL url, String dir, File file, long segmentSize, int retry, long range1, long range2, Long timeout, Fingerprint parentFps, String patch, Destination dst, String debugName, int shaTest, long delay,
                       EntryFilter fileFilter, EntryRegistry fileRegistry, SizeResolver sizeResolver, ChunkWriter chunkWriter, FileLocator fileLocator, Rebuilder rebuilder, OssProvider oss,
                       ReadableDecoder readableDecoder, StreamDecoder decoder, AuthProvider authProvider, CacheProvider cache, ErrorHandler errorHandler, Uploader uploader) throws StorageException {
        super(parent, url, dir, file, segmentSize, retry, range1, range2, timeout, parentFps, patch, dst, debugName, shaTest, delay, oss, readableDecoder, decoder, authProvider, cache, uploader);
        this.fileFilter = fileFilter;
        this.fileRegistry = fileRegistry;
        this.sizeResolver = sizeResolver;
        this.chunkWriter = chunkWriter;
        this.fileLocator = fileLocator;
        this.rebuilder = rebuilder;
        this.errorHandler = errorHandler;
    }


    /**
     * Starts downloading the zip at url into file, on a new thread, and returns that thread.
     */
    public static Thread start(URL url, File file, EntryFilter fileFilter, EntryRegistry fileRegistry, SizeResolver sizeResolver, ChunkWriter chunkWriter,
                               FileLocator fileLocator, Rebuilder rebuilder, ErrorHandler errorHandler, ProgressListener listener) throws StorageException {
        // Uses a segment size of 1 << 20 (1,048,576 bytes) and a retry count of 3; the optional
        // collaborators not listed are passed as null.
        RangeZipDownloader downloader = new RangeZipDownloader(null, url, file.getParent(), file, 1 << 20, 3, 0, 0, null, null, null, null, null, 0, 100,
                fileFilter, fileRegistry, sizeResolver, chunkWriter, fileLocator, rebuilder, null, null, null, null, null, errorHandler, null);
        // Set before the thread starts, so run sees the listener.
        downloader.progressListener = listener;
        Thread thread = new Thread(downloader, "RangeZipDownloader");
        thread.start();
        return thread;
    }

    /**
     * Expects the file to end with the data, then key.length key bytes, then ENCODED_MARKER. For
     * example, with size 1000, a marker of length M and a key of length K, the key is read from
     * 1000-M-K, bytes from offset to 1000-M-K are XORed, and the file is cut to 1000-M-K bytes.
     * The returned length replaces size in parseZip.
     */
    private long decodeTail(RandomAccessFile local, long size, byte[] key, final long offset) throws IOException {
        //step 1: read the key stored in front of the end signature
        local.seek(size - ZipUtil.ENCODED_MARKER.length - key.length);
        local.read(key);

        //step 2: XOR-decode the data in place
        MappedByteBuffer src = null, dst = null;
        // Only the bytes between offset and the stored key are decoded; the key and marker are
        // dropped by the truncation below.
        long srcPos = offset, srcLen = size - offset - ZipUtil.ENCODED_MARKER.length - key.length, dstPos = offset, dstLen = srcLen;
        try {
            // Both mappings cover the same range, so each block is read into buf, XORed and
            // written back at the same place, which decodes in place.
            src = MappedFiles.map(local, srcPos, srcLen);
            dst = MappedFiles.map(local, dstPos, dstLen);
            byte[] buf = new byte[32768];
            int v;
            // Works in blocks of up to 32768 bytes. A 40000-byte range takes one pass of 32768 and
            // one of 7232.
            do {
                srcPos = src.position();
                v = Math.min(src.remaining(), buf.length);
                src.get(buf, 0, v);
                v = src.position() - (int) srcPos;
                for (int i = 0; i < v; i++) {
                    // The key index comes from the absolute file position, the same formula
                    // xorWithKey uses, so a later segment decoded at its own file offset lines up
                    // with this key. With position 100 and a key of length 20, byte 0 uses key[0].
                    buf[i] = (byte) (buf[i] ^ key[(int) ((dstPos + i) % key.length)]);
                }
                dstPos += v;
                dst.put(buf, 0, v);
            } while (src.remaining() > 0);
        } finally {
            // Unmapping in finally releases both mappings even when get or put throws.
            MappedFiles.unmap(src);
            MappedFiles.unmap(dst);
        }

        //step 3: decode later segments with the same key
        decoder = (_len, _buf, _off) -> xorWithKey(key, _len, _buf, _off);

        //truncate
        local.setLength(size - ZipUtil.ENCODED_MARKER.length - key.length);
        return local.length();
    }

    /**
     * left counts remaining attempts and is decremented first. parse passes 3, so attempts run
     * with left at 2, 1 and 0, and the call with -1 returns null.
     */
    private ZipIndex parseZip(RandomAccessFile local, final int retry, int left, long size) throws CancelException {
        if (--left < 0) return null;
        try {
            // This first request has no Range header and is used only for its status and length;
            // the connection is closed below.
            URLConnection connection = openConnection(8000);
            if (getResponseCode(connection) != 200) {
                throw new ResponseException("response code error", 4L);
            }

            // The length comes from CompatUrlConnection, else from the parsed content-length
            // header. If that header is missing or unparsable, it falls back to the int getter
            // below API N and the long getter from N on.
            if (connection instanceof CompatUrlConnection) {
                size = ((CompatUrlConnection) connection).getContentLengthLong();
            } else {
                try {
                    size = Long.parseLong(connection.getHeaderField("content-length"));
                } catch (Exception e) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        size = connection.getContentLength();
                    } else {
                        size = connection.getContentLengthLong();
                    }
                }
            }

            ((HttpURLConnection) connection).disconnect();
            ErrorReporter.log("<h4xd6d> real file size %s", size);
            final double sizeRatio = size / (double) Integer.MAX_VALUE;
            // The timeout grows with the file size. A 1 GiB file gives sizeRatio of about 0.5 and
            // a timeout of about 10000 ms.
            final long timeout = (long) (4000 * sizeRatio + 8000);
            // The tail is 637952 bytes, or half the file if that is smaller. A 10,000,000-byte
            // file gives begin 9,362,048; a 100-byte file gives segSize 50 and begin 50.
            final long segSize = Math.min(637952L, size / 2);
            final long begin = size - segSize; //包含
            final long fSize = size; //不包含

            // Each reconnect asks from begin + completed, so a retried fill continues after the
            // bytes already written.
            final Connector tailFill = new Connector() {
                @Override
                URLConnection connect() throws ResponseException, CancelException {
                    // The first attempt gets twice the base timeout, and later retries move toward
                    // the base. With a base of 8000 and retryLimit 3: retryCount 0 gives 16000, 1
                    // gives 13333 and 2 gives 10666.
                    int realTimeout = (int) (timeout * ((double) (retryLimit - retryCount) / retryLimit + 1.0));
                    final URLConnection conn = RangeZipDownloader.this.openConnection(realTimeout);
                    String range = "bytes=" + (begin + completed) + "-" + (fSize - 1);
                    ErrorReporter.log("<h4xd6d> first range: %s \nlength %s \nreal timeout %s \ncomplete %s \nretry %s",
                            range, fSize - begin + completed, realTimeout, completed, retryCount);
                    conn.setRequestProperty("Range", range);
                    return conn;
                }
            };

            // Anything other than 206, including a full 200 body, throws ResponseException, which
            // the catch below turns into a retry.
            URLConnection tailConn = tailFill.connect();
            // Filled only by decodeTail; passed on to ZipIndex.build either way.
            byte[] key = new byte[TOKEN_LENGTH];
            int response = getResponseCode(tailConn);
            // Tail progress gets a share of 1 - sizeRatio, clamped to [0, 1]. The central-directory
            // fill reports the rest, so INIT progress ends at 1.0. Files of Integer.MAX_VALUE bytes
            // or more put all of it on the second fill.
            double innerFactor = 1.0 - sizeRatio;
            if (innerFactor < 0.0) {
                innerFactor = 0.0;
            }
            if (innerFactor > 1.0) {
                innerFactor = 1.0;
            }
            if (response != HttpURLConnection.HTTP_PARTIAL) {
                throw new ResponseException("request " + url + " with response code " + response, 4L);
            }

            ErrorReporter.log("<h4xd6d> first fill: begin %s end seg size %s", begin, segSize);
            final double fillFactor = innerFactor;
            //fill the tail segment
            FillCallback tailReport = (len, buf) -> reportFill(tailFill, segSize, fillFactor, len, buf);
            // The tail is written raw with DEFAULT_DECODER, because whether it carries a key is
            // only known once its bytes are on disk.
            fillSegment(local, begin, segSize, tailConn, tailReport, DEFAULT_DECODER, tailFill);

            //step 1: 判断文件是否被加密，如果被加密，根据文件尾部重建索引
            try {
                // Checked against the filled tail, so the key and marker must lie within the last
                // segSize bytes; decodeTail shrinks size.
                if (ZipUtil.isEncoded(local, size)) {
                    size = decodeTail(local, size, key, begin);
                    ErrorReporter.log("<h4xd6d> parseEncode fSize %s %s", size, begin);
                }
            } catch (IOException e) {
                throw new StorageException("check is encode failed from: " + source, 4L);
            }

            //step 2: locate the central directory within the last 4KB, or the whole of a smaller file
            long eocdStart = Math.max(0, size - 4096);
            ErrorReporter.log("<h4xd6d> set fSize: %s off: %s sz: %s", size, eocdStart, size - eocdStart);
            // Holds the possibly shortened size, which parseIndex later uses to read entries.
            fileSize.set(size);

            // A 3000-byte file gives eocdStart 0 and searches all 3000 bytes; a 10,000-byte file
            // searches from 5904.
            final ByteRange centralDir = ZipUtil.findCentralDirectory(local, eocdStart, size - eocdStart);
            // No central directory ends this attempt with null; it is not retried.
            if (centralDir == null) {
                ErrorReporter.log("<h4xd6d> parse end with null seg, file size %s begin %s size %s", size, begin, size - begin);
                return null;
            }
            ErrorReporter.log("<h4xd6d> %s central dir %s", source, centralDir);

            //the central directory starts before the filled tail: fill the missing part
            if (centralDir.start < begin) {
                // Fetches from centralDir.start + completed up to begin - 1 inclusive. With a
                // start of 9,000,000 and begin 9,362,048, that is 362,048 bytes.
                final Connector centralDirFill = new Connector() {
                    @Override
                    URLConnection connect() throws ResponseException, CancelException {
                        int realTimeout = (int) (timeout * ((double) (retryLimit - retryCount) / retryLimit + 1.0));
                        final URLConnection conn = RangeZipDownloader.this.openConnection(realTimeout);
                        String range = "bytes=" + (centralDir.start + completed) + "-" + (begin - 1);
                        ErrorReporter.log("<h4xd6d> guess miss range: %s \nlength %s \nreal timeout %s \ncomplete %s \nretry %s",
                                range, begin - centralDir.start + completed, realTimeout, completed, retryCount);
                        conn.setRequestProperty("Range", range);
                        return conn;
                    }
                };

                URLConnection centralDirConn = centralDirFill.connect();
                response = getResponseCode(centralDirConn);
                if (response != HttpURLConnection.HTTP_PARTIAL) {
                    throw new ResponseException("request " + url + " with response code " + response, 4L);
                }

                final long len = begin - centralDir.start;
                final long pos = centralDir.start;
                final double restFactor = 1.0 - fillFactor;
                // Uses the current decoder, which decodeTail has already switched when the tail
                // was keyed, so this part is decoded by absolute offset too. Progress runs from
                // fillFactor to 1.0.
                fillSegment(local, pos, len, centralDirConn, (_len, _buf) -> {
                    return reportProgress(fillFactor, centralDirFill, len, restFactor, _len, _buf);//更新当前进度
                }, decoder, centralDirFill);
            }

            //step 3: you can parse Local Headers and Central Directory now
            List<LocalFileEntry> all = ZipUtil.readEntries(local, centralDir);
            if (all == null) {
                ErrorReporter.log("<h4xd6d> parse central dir with null result, file size %s begin %s", size, begin);
                return null;
            }
            ErrorReporter.log("<h4xd6d> all local files size %s", all.size());
            // The data start is the lower of the central directory start and begin, the first byte
            // already on disk.
            ZipIndex index = ZipIndex.build(all, fileFilter, fileRegistry, sizeResolver, source, key, Math.min(centralDir.start, begin), size, segmentSize);
            return index.load(local, size, false);
        } catch (DownloadException e) {
            onError(e);
            ErrorReporter.logError(e, "<h4xd6d>");
            backoff((retry + 1 - left) * 4);
            markDone(true);
            return parseZip(local, retry, left, size);
        }
    }

    /**
     * Runs as a submitted job. Any Throwable is logged and recorded as REBUILD_TASK_ERROR instead
     * of propagating, and the count only rises on success.
     */
    private void rebuild(final RebuildTask task) {
        try {
            ErrorReporter.log("<h4xd6d> i'm rebuilding %s", task.file);
            rebuilder.rebuild(task.file);
            rebuildCount.incrementAndGet();
        } catch (Throwable e) {
            ErrorReporter.logError(e, "<h4xd6d>");
            errorType = ErrorType.REBUILD_TASK_ERROR;
        }
    }

    /**
     * Passes the entry's name, start and end to the ChunkWriter. Failures are recorded as
     * CHUNK_FILE_ERROR and are not counted.
     */
    private void writeChunk(final ChunkTask task) {
        try {
            chunkWriter.write(task.entry.name, task.entry.start, task.entry.end);
            chunkCount.incrementAndGet();
        } catch (Throwable e) {
            ErrorReporter.logError(e, "<h4xd6d>");
            errorType = ErrorType.CHUNK_FILE_ERROR;
        }
    }

    @Override
    ZipIndex createIndex(File file, RandomAccessFile local) {
        ZipIndex index = ZipIndex.open(file, local);
        if (index != null && index.key != null && index.key.length > 0) {
            decoder = (_len, _buf, _off) -> xorWithIndex(index, _len, _buf, _off);
        }
        return index;
    }

    /**
     * Reads index.key for each byte with the same offset formula as decodeTail, so off must be the
     * absolute file position of buf[0].
     */
    private static void xorWithIndex(final ZipIndex index, int len, byte[] buf, long off) {
        for (int i = 0; i < len; i++) {
            buf[i] = (byte) (buf[i] ^ index.key[(int) ((off + i) % index.key.length)]);
        }
    }

    private static void xorWithKey(final byte[] key, int len, byte[] buf, long off) {
        for (int i = 0; i < len; i++) {
            buf[i] = (byte) (buf[i] ^ key[(int) ((off + i) % key.length)]);
        }
    }

    /**
     * With factor 0.6, innerFactor 0.4 and half of fSize completed, this reports 0.6 + 0.5 * 0.4 =
     * 0.8.
     */
    private boolean reportProgress(double factor, Connector conn, long fSize, double innerFactor, int len, byte[] buf) {
        double progress = factor + (conn.completed / (double) fSize) * innerFactor;
        progressListener.update(ProgressListener.Stage.INIT, progress);
        return false;
    }

    /**
     * With factor 0.6, a finished tail reports 0.6, where the central-directory fill takes over.
     */
    private boolean reportFill(Connector conn, long fSize, double factor, int len, byte[] buf) {
        progressListener.update(ProgressListener.Stage.INIT, (conn.completed / (double) fSize) * factor);
        return false;
    }

    @Override
    void onProgress(long deltaMs, long deltaBs, int retry, FileIndex index) throws StorageException {
        super.onProgress(deltaMs, deltaBs, retry, index);
        if (index instanceof ZipIndex) {
            //step 1: rebuild every file whose segments are all complete
            synchronized (rebuildTasks) {
                for (Iterator<Map.Entry<String, RebuildTask>> it = rebuildTasks.entrySet().iterator(); it.hasNext(); ) {
                    final RebuildTask task = it.next().getValue();
                    boolean ready = true;
                    for (FileIndex.Segment chunk : task.chunks) {
                        if (!chunk.isComplete()) {
                            ready = false;
                            break;
                        }
                    }
                    if (ready) {
                        // Runs synchronously under the lock, and a false result throws out of
                        // onProgress. Only the rebuilder callback runs as a job.
                        boolean result = ZipRebuilder.rebuild(
                                downloadFile,
                                index.dataFile, task.names, task.file);
                        if (!result) {
                            throw new StorageException("rebuild failed for " + downloadFile + ": " + task.names + " -> " + task.file, 4L);
                        }

                        submit(() -> rebuild(task));
                        it.remove();
                    }
                }
            }

            //step 2: write every chunk whose segments are all complete
            synchronized (chunkTasks) {
                for (Iterator<ChunkTask> it = chunkTasks.iterator(); it.hasNext(); ) {
                    final ChunkTask task = it.next();
                    boolean ready = true;
                    for (FileIndex.Segment chunk : task.segments) {
                        if (!chunk.isComplete()) {
                            ready = false;
                            break;
                        }
                    }
                    if (ready) {
                        submit(() -> writeChunk(task));
                        it.remove();
                    }
                }
            }

            // For example, 3 chunks and 1 rebuild done give 1300; with 5 chunk tasks and 2 rebuild
            // tasks, totalWork is 2500 and progress is 0.52.
            long done = chunkCount.get() * 100L + rebuildCount.get() * 1000L;

            progressListener.update(ProgressListener.Stage.EXT, totalWork == 0 ? 1.0 : done / (double) totalWork);
        } else if (index != null) {
            ErrorReporter.log("<h4xd6d> info type not correct");
        }

    }

    @Override
    ZipIndex readIndex(RandomAccessFile file) throws CancelException {
        return parse(file);
    }

    private ZipIndex parse(RandomAccessFile local) throws CancelException {
        return parseZip(local, 3, 3, 0);
    }

    @Override
    void parseIndex(final FileIndex index, RandomAccessFile local)
            throws IndexParseException {
        // Reads entries over the whole file, using the size parseZip stored.
        List<LocalFileEntry> all = ZipUtil.readEntries(local, fileSize.get());
        if (all == null) {
            throw new IndexParseException(downloadFile.toString(), 4L);
        }

        // Only filter-accepted names are registered, in one call; the set collapses duplicate
        // names.
        synchronized (chunkTasks) {
            //filter注入1
            Set<String> names = new HashSet<>();
            for (LocalFileEntry entry : all) {
                if (fileFilter.accept(entry.name)) {
                    names.add(entry.name);
                }
            }

            //注册2
            fileRegistry.register(names);

            //判断3
            for (LocalFileEntry entry : all) {
                // Chunk tasks are created for every entry with a positive resolved length, whether
                // or not the filter accepted it.
                long length = sizeResolver.resolve(entry.name);
                if (length <= 0) {
                    continue;
                }
                //chunk任务添加3
                final ChunkTask chunk = new ChunkTask(entry);
                for (FileIndex.Segment info : index.segments) {
                    // A segment is attached when it overlaps the entry. A segment 0 to 1,048,576
                    // overlaps an entry 1,000,000 to 1,100,000, but not one that starts at
                    // 1,048,576.
                    if (info.start < entry.end && info.end > entry.start) {
                        chunk.segments.add(info);
                    }
                }
                chunkTasks.add(chunk);
            }

            //cal work
            totalWork += chunkTasks.size() * 100L;
        }

        synchronized (rebuildTasks) {
            //parse 1
            for (LocalFileEntry entry : all) {
                //where to put the file
                File file = fileLocator.locate(entry.name);
                // Entries without a location get no rebuild task.
                if (file == null) {
                    continue;
                }

                //rebuild任务添加2
                ErrorReporter.log("<h4xd6d> i'll rebuild for %s %s", entry.name, file);
                // Entries that locate to the same path merge their names and segments into one
                // task. A segment overlapping several of them is listed once per entry, which does
                // not change the readiness check.
                String key = file.getAbsolutePath();
                if (!rebuildTasks.containsKey(key)) {
                    rebuildTasks.put(key, new RebuildTask(file));
                }
                RebuildTask task = rebuildTasks.get(key);
                if (task != null) {
                    task.names.add(entry.name);
                    for (FileIndex.Segment info : index.segments) {
                        if (info.start < entry.end && info.end > entry.start) {
                            task.chunks.add(info);
                        }
                    }
                }
            }

            //cal work
            totalWork += rebuildTasks.size() * 1000L;
        }
    }

    @Override
    public void copyFrom(SegmentDownloader other) {
        // Callbacks are copied only from another RangeZipDownloader; the decoder, task lists and
        // counters stay as they are.
        if (other == null) return;
        super.copyFrom(other);
        if (other instanceof RangeZipDownloader) {
            RangeZipDownloader downloader = (RangeZipDownloader) other;
            this.fileFilter = downloader.fileFilter;
            this.fileRegistry = downloader.fileRegistry;
            this.sizeResolver = downloader.sizeResolver;
            this.chunkWriter = downloader.chunkWriter;
            this.fileLocator = downloader.fileLocator;
            this.rebuilder = downloader.rebuilder;
            this.errorHandler = downloader.errorHandler;
        }
    }

    @Override
    void onFinish(boolean ok, boolean cleared, Throwable error, long duration) {
        // The ErrorHandler is called only for a run that ended ok and was not cleared.
        if (ok && !cleared) {
            errorHandler.handle();
        }
    }

    @Override
    Decoder getDecoder() {
        return decoder;
    }

    /**
     * Holds one target file, the entry names it is built from, and the segments those entries
     * overlap.
     */
    static class RebuildTask {
        File file;
        Set<String> names = new HashSet<>();
        List<FileIndex.Segment> chunks = new ArrayList<>();

        RebuildTask(File file) {
            this.file = file;
        }
    }

    /**
     * Holds one entry and the segments it overlaps; written once all of them are complete.
     */
    static class ChunkTask {
        LocalFileEntry entry;
        List<FileIndex.Segment> segments = new ArrayList<>();

        ChunkTask(LocalFileEntry entry) {
            this.entry = entry;
        }
    }
}
