package example;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.meta.android.mpg.mix.device.AgeCalculator;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.LocationUtils;
import com.meta.android.mpg.mix.device.TimeUtils;
import com.meta.android.mpg.mix.download.RangeZipDownloader;
import com.meta.android.mpg.mix.zip.ZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part: calls each job's public start with its own input and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        deviceHelpers(app);
        rangeZipDownload(app);
    }

    private void deviceHelpers(Application app) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -20);
        birth.add(Calendar.DAY_OF_MONTH, 3);
        String id = "110101" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(birth.getTime()) + "123X";
        System.out.println("age of " + id + ": " + AgeCalculator.calculateAge(id));
        System.out.println("age of \"12345\": " + AgeCalculator.calculateAge("12345"));

        long now = System.currentTimeMillis();
        for (long minutes : new long[]{1, 30, 300, 1500, 4320, 90 * 1440, 400 * 1440}) {
            System.out.println(minutes + " minutes ago: " + TimeUtils.getRelativeTime(now - minutes * 60000));
        }
        System.out.println("diffSeconds(0, 1234): " + TimeUtils.diffSeconds(0, 1234));
        System.out.println("formatTime(now, yyyy/MM/dd): " + TimeUtils.formatTime(now, "yyyy/MM/dd"));
        System.out.println("formatTime(now, \"\"): " + TimeUtils.formatTime(now, ""));

        System.out.println("location without permission: " + Arrays.toString(LocationUtils.getLocation()));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        putFix(lm, LocationManager.GPS_PROVIDER, 31.23, 121.47, 5f);
        putFix(lm, LocationManager.NETWORK_PROVIDER, 39.90, 116.40, 50f);
        System.out.println("location with permission: " + Arrays.toString(LocationUtils.getLocation()));
    }

    private void rangeZipDownload(Application app) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            Random random = new Random(1);
            for (String name : new String[]{"assets/big.bin:30000", "config.json:800", "assets/mid.bin:12000", "readme.txt:40000"}) {
                byte[] data = new byte[Integer.parseInt(name.split(":")[1])];
                random.nextBytes(data);
                out.putNextEntry(new ZipEntry(name.split(":")[0]));
                out.write(data);
            }
        }
        // The encoded form: every byte XOR the key at its offset, then the key and the marker.
        byte[] key = "0123456789abcdef".getBytes();
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        for (int i = 0; i < zip.size(); i++) {
            encoded.write(zip.toByteArray()[i] ^ key[i % key.length]);
        }
        encoded.write(key);
        encoded.write(ZipUtil.ENCODED_MARKER);
        PlatformServer server = PlatformServer.start(app);
        server.serveFile("/files/game.zip", zip.toByteArray());
        server.serveFile("/files/game-encoded.zip", encoded.toByteArray());
        Set<String> chosen = new HashSet<>(Arrays.asList("config.json", "readme.txt"));
        for (String path : new String[]{"/files/game.zip", "/files/game-encoded.zip"}) {
            File dir = Files.createTempDirectory("zip").toFile();
            File rebuilt = new File(dir, "chosen.zip");
            System.out.println("download " + path + ", choosing " + chosen);
            RangeZipDownloader.start(new URL(server.url(path)), new File(dir, "game.zip"), chosen::contains, names -> { },
                    name -> chosen.contains(name) ? 1 : 0,
                    (name, start, end) -> System.out.println("  chunk written: " + name + " [" + start + ", " + end + ")"),
                    name -> chosen.contains(name) ? rebuilt : null, file -> System.out.println("  rebuilt " + file.getName()),
                    () -> System.out.println("  finished"),
                    (stage, progress) -> System.out.println(String.format("  progress %s %.2f", stage, progress))).join(30000);
            try (ZipFile zipFile = new ZipFile(rebuilt)) {
                System.out.println("  entries of " + rebuilt.getName() + ": " + Collections.list(zipFile.entries()));
            }
        }
    }

    public static void putFix(LocationManager lm, String provider, double lat, double lon, float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        shadowOf(lm).setProviderEnabled(provider, true);
        shadowOf(lm).setLastKnownLocation(provider, l);
    }
}
