/*
 * Checks device helpers: AgeCalculator reading a birth date from an id number, TimeUtils
 * relative-time bands, second differences and formatting, and LocationUtils returning a location
 * only with permission.
 */
package com.meta.android.mpg.mix.device;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import example.Example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
    }

    /**
     * Builds an 18-character id: the six-digit prefix, a yyyyMMdd birth date moved the given years
     * back and days forward from today, then four more digits.
     */
    private static String idBornDaysFromNow(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return "110101" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime()) + "1234";
    }

    @Test
    public void ageFromIdNumber() {
        // Born 30 years and one day ago, the birthday has passed and the age is 30; born one day
        // later, it has not, so the age is 29.
        assertEquals(30, AgeCalculator.calculateAge(idBornDaysFromNow(30, -1)));
        assertEquals(29, AgeCalculator.calculateAge(idBornDaysFromNow(30, 1)));
        assertEquals(-1, AgeCalculator.calculateAge(""));
        assertEquals(-1, AgeCalculator.calculateAge("1101011990"));
    }

    @Test
    public void relativeTimeBands() {
        long now = System.currentTimeMillis();
        long min = 60000L;
        long day = 1440 * min;
        // Each case falls inside one band. 125 minutes counts as 2 whole hours, a day plus a
        // minute is the previous day, 95 days is 3 months, and 400 days is 1 year.
        assertEquals("刚刚", TimeUtils.getRelativeTime(now - 4 * min));
        assertEquals("6分钟前", TimeUtils.getRelativeTime(now - 6 * min));
        assertEquals("2小时前", TimeUtils.getRelativeTime(now - 125 * min));
        assertEquals("昨天", TimeUtils.getRelativeTime(now - day - min));
        assertEquals("5天前", TimeUtils.getRelativeTime(now - 5 * day));
        assertEquals("3月前", TimeUtils.getRelativeTime(now - 95 * day));
        assertEquals("1年前", TimeUtils.getRelativeTime(now - 400 * day));
    }

    @Test
    public void diffSecondsAndFormat() {
        // 2234 − 1000 = 1234 ms, which is 1.234 s. A negative span and one over a day (86400001
        // ms) both give 0.
        assertEquals(1.234, TimeUtils.diffSeconds(1000, 2234), 0);
        assertEquals(0, TimeUtils.diffSeconds(2000, 1000), 0);
        assertEquals(0, TimeUtils.diffSeconds(0, 86400001L), 0);
        assertEquals("1970", TimeUtils.formatTime(0, "yyyy", Locale.US).substring(0, 4));
        // An empty pattern falls back to a date-time format ending in milliseconds, so 1234 ms
        // shows as .234.
        assertTrue(TimeUtils.formatTime(1234, "").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.234"));
        // Locales without a country, in two languages, each get their own month names.
        assertEquals("January", TimeUtils.formatTime(15 * 86400000L, "MMMM", Locale.ENGLISH));
        assertEquals("janvier", TimeUtils.formatTime(15 * 86400000L, "MMMM", Locale.FRENCH));
    }

    @Test
    public void locationNeedsPermissionAndTakesMostAccurate() {
        // Without location permission the result is {-1, -1}.
        assertArrayEquals(new double[]{-1, -1}, LocationUtils.getLocation(), 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Example.putFix(lm, LocationManager.GPS_PROVIDER, 31.23, 121.47, 50f);
        Example.putFix(lm, LocationManager.NETWORK_PROVIDER, 39.90, 116.40, 5f);
        // The network fix, accurate to 5 m, wins over the GPS fix at 50 m, because the smaller
        // accuracy radius is taken.
        assertArrayEquals(new double[]{39.90, 116.40}, LocationUtils.getLocation(), 0);
    }
}
