/*
 * Checks the ranged ZIP download path against a local server. The downloader fetches an archive,
 * picks entries b.txt and d.txt, and rebuilds them into a new archive whose entries must match the
 * originals byte for byte. Variants cover a tiny archive, an archive XOR-encoded with its key and
 * a marker appended, and a server that ignores Range requests. Two more tests call the helpers
 * that locate the central directory and rebuild with an empty selection. JUnit builds a fresh
 * instance per test, so the handled counter and chunk list filled by downloader callbacks start
 * empty each time.
 */
package com.meta.android.mpg.mix.download;

import com.meta.android.mpg.mix.crypto.hash.Hash;
import com.meta.android.mpg.mix.io.ByteRange;
import com.meta.android.mpg.mix.zip.LocalFileEntry;
import com.meta.android.mpg.mix.zip.ZipRebuilder;
import com.meta.android.mpg.mix.zip.ZipUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import platform.PlatformServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RangeZipDownloaderTest {
    private static final String[] NAMES = {"a.bin", "b.txt", "c.bin", "d.txt"};
    /**
     * Uncompressed entry sizes in bytes, matched to NAMES by index.
     */
    private static final int[] SIZES = {30000, 900, 12000, 40000};
    // b.txt lies in the first half (fetched by segments), d.txt in the tail.
    private static final Set<String> CHOSEN = new HashSet<>(Arrays.asList("b.txt", "d.txt"));

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts calls of the callback passed as handled::incrementAndGet; a full run expects exactly
     * one.
     */
    private final AtomicInteger handled = new AtomicInteger();
    /**
     * Names passed to the (name, start, end) callback; a full run expects one per chosen entry.
     */
    private final List<String> chunks = new ArrayList<>();

    static byte[] zip(String comment) throws Exception {
        return zip(comment, 1);
    }

    /**
     * Random(7) makes the entry bytes identical on every call, so a second call rebuilds the same
     * data. The divisor shrinks each entry, e.g. 40 turns 30000 into 750 bytes.
     */
    static byte[] zip(String comment, int divisor) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        Random random = new Random(7);
        for (int i = 0; i < NAMES.length; i++) {
            byte[] data = new byte[SIZES[i] / divisor];
            random.nextBytes(data);
            out.putNextEntry(new ZipEntry(NAMES[i]));
            out.write(data);
        }
        out.setComment(comment);
        out.close();
        return bytes.toByteArray();
    }

    private File download(byte[] served, String path) throws Exception {
        PlatformServer server = PlatformServer.start(RuntimeEnvironment.getApplication());
        server.serveFile(path, served);
        final File rebuilt = new File(tmp.getRoot(), "chosen.zip");
        // Chosen names get 1 from the weight callback and chosen.zip as their target, while others
        // get 0 and null. The chunk and handled callbacks are the ones assertChosen checks.
        Thread thread = RangeZipDownloader.start(new URL(server.url(path)), new File(tmp.getRoot(), "all.zip"),
                CHOSEN::contains, names -> { }, name -> CHOSEN.contains(name) ? 1 : 0,
                (name, start, end) -> chunks.add(name), name -> CHOSEN.contains(name) ? rebuilt : null,
                file -> { }, handled::incrementAndGet, (stage, progress) -> { });
        // Gives the download thread 30 seconds; a thread still alive after that fails the test.
        thread.join(30000);
        assertFalse(thread.isAlive());
        return rebuilt;
    }

    private void assertChosen(File rebuilt, byte[] original) throws Exception {
        File whole = tmp.newFile("original.zip");
        Files.write(whole.toPath(), original);
        try (ZipFile got = new ZipFile(rebuilt); ZipFile all = new ZipFile(whole)) {
            // The rebuilt archive holds only the two chosen entries, each equal to the original's
            // bytes.
            assertEquals(CHOSEN.size(), got.size());
            for (String name : CHOSEN) {
                assertArrayEquals(name, read(all, name), read(got, name));
            }
        }
        assertEquals(1, handled.get());
        // Chunk callbacks may arrive in any order, so the list is sorted before comparing.
        Collections.sort(chunks);
        assertEquals(Arrays.asList("b.txt", "d.txt"), chunks);
    }

    private static byte[] read(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        assertNotNull(name, entry);
        return zip.getInputStream(entry).readAllBytes();
    }

    @Test
    public void downloadsAndRebuildsTheChosenEntries() throws Exception {
        byte[] zip = zip(null);
        assertChosen(download(zip, "/files/plain.zip"), zip);
    }

    @Test
    public void downloadsAnArchiveSmallerThanTheEndRecordWindow() throws Exception {
        // Dividing by 40 leaves entries of 750, 22, 300 and 1000 bytes; the assertion confirms the
        // whole archive stays under 4096 bytes.
        byte[] zip = zip(null, 40);
        assertTrue(zip.length < 4096);
        assertChosen(download(zip, "/files/small.zip"), zip);
    }

    @Test
    public void decodesAnArchiveWithAnEncodedTail() throws Exception {
        byte[] zip = zip(null);
        byte[] key = Hash.digest("test key");
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        // Each archive byte is XORed with the key byte at its position modulo the key length, then
        // the key and ZipUtil.ENCODED_MARKER follow. The rebuilt entries must still match the
        // plain archive.
        for (int i = 0; i < zip.length; i++) {
            encoded.write(zip[i] ^ key[i % key.length]);
        }
        encoded.write(key);
        encoded.write(ZipUtil.ENCODED_MARKER);
        assertChosen(download(encoded.toByteArray(), "/files/encoded.zip"), zip);
    }

    @Test
    public void findsTheCentralDirectoryBehindAComment() throws Exception {
        File file = tmp.newFile("comment.zip");
        // The comment follows the end record, so the end record no longer sits at the very end of
        // the file.
        Files.write(file.toPath(), zip("a comment that moves the end record away from the end"));
        ByteRange range = ZipUtil.findCentralDirectory(file, file.length());
        assertNotNull(range);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            List<String> names = new ArrayList<>();
            for (LocalFileEntry entry : ZipUtil.readEntries(raf, range)) {
                names.add(entry.name);
            }
            // Entries come back in the order they were written.
            assertEquals(Arrays.asList(NAMES), names);
        }
    }

    @Test
    public void rebuildWithNoChosenEntryFails() throws Exception {
        File file = tmp.newFile("all.zip");
        Files.write(file.toPath(), zip(null));
        // An empty selection makes rebuild report false.
        assertFalse(ZipRebuilder.rebuild(file, file.length(), Collections.<String>emptySet(), new File(tmp.getRoot(), "none.zip")));
    }

    @Test
    public void aServerWithoutRangesEndsInTheErrorPath() throws Exception {
        PlatformServer server = PlatformServer.start(RuntimeEnvironment.getApplication());
        // The server answers without honouring Range headers, so the download must end with no
        // rebuilt file, no handled call and no chunk callbacks. The finally block restores range
        // support for later tests.
        server.ignoreRange(true);
        try {
            File rebuilt = download(zip(null), "/files/norange.zip");
            assertFalse(rebuilt.exists());
            assertEquals(0, handled.get());
            assertTrue(chunks.isEmpty());
        } finally {
            server.ignoreRange(false);
        }
    }
}
