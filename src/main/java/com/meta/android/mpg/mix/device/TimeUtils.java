/*
 * Formats timestamps: elapsed seconds between two times, a Chinese relative-time label, and
 * pattern formatting. formatTime takes its formatter from the synchronized getFormat, which builds
 * a ThreadLocal for a pattern and locale key on first use, so each thread gets its own
 * SimpleDateFormat. The ThreadLocal is cached only when the current thread could build a
 * formatter.
 */
package com.meta.android.mpg.mix.device;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Each pattern and locale pair caches one SimpleDateFormat per thread, because a single
 * SimpleDateFormat must not be shared across threads.
 */
public class TimeUtils {
    /**
     * Keyed by pattern, "_" and locale; a plain HashMap, so it is read and written only inside the
     * synchronized getFormat.
     */
    private static Map<String, ThreadLocal<SimpleDateFormat>> formatCache = new HashMap<>();

    public static double diffSeconds(long begin, long end) {
        long diff = end - begin;
        double diffSeconds = 0d;
        // A negative difference or one over a day gives 0. Example: 1234 ms becomes 1.234,
        // formatted as "1.234" and parsed back, which rounds to three decimals; Locale.CHINA keeps
        // the decimal point a dot, so parseDouble accepts it.
        if (diff >= 0 && diff <= DateUtils.DAY_IN_MILLIS) {
            double second = diff / 1000.0;
            try {
                diffSeconds = Double.parseDouble(String.format(Locale.CHINA, "%.3f", second));
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
        return diffSeconds;
    }

    public static String getRelativeTime(long timestamp) {
        long delta = System.currentTimeMillis() - timestamp;
        String value;
        // Up to five minutes, and any timestamp in the future (negative delta), reads as "刚刚"; 90
        // minutes gives 5400000 / 3600000 = 1 hour.
        if (delta <= TimeUnit.MINUTES.toMillis(1) * 5) {
            value = "刚刚";
        } else if (delta < TimeUnit.HOURS.toMillis(1)) {
            value = String.format("%d分钟前", delta / TimeUnit.MINUTES.toMillis(1));
        } else if (delta < TimeUnit.DAYS.toMillis(1)) {
            value = String.format("%d小时前", delta / TimeUnit.HOURS.toMillis(1));
        } else if (delta >= TimeUnit.DAYS.toMillis(1) && delta < TimeUnit.DAYS.toMillis(1) * 2) {
            value = "昨天";
        } else if (delta < TimeUnit.DAYS.toMillis(1) * 30) {
            value = String.format("%d天前", delta / TimeUnit.DAYS.toMillis(1));
        } else if (delta < TimeUnit.DAYS.toMillis(1) * 30 * 12) {
            value = String.format("%d月前", delta / (TimeUnit.DAYS.toMillis(1) * 30));
        } else {
            value = String.format("%d年前", delta / (TimeUnit.DAYS.toMillis(1) * 30 * 12));
        }
        return value;
    }

    public static String formatTime(long timeMillis, String fmt) {
        return formatTime(timeMillis, fmt, Locale.CHINA);
    }

    public static String formatTime(long timeMillis, String fmt, Locale locale) {
        // An empty or null pattern falls back to the full date and time with milliseconds.
        fmt = TextUtils.isEmpty(fmt) ? "yyyy-MM-dd HH:mm:ss.SSS" : fmt;
        SimpleDateFormat sdf = getFormat(fmt, locale);
        // null means the pattern could not be built into a formatter.
        if (sdf == null) {
            return "";
        }
        try {
            // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long is
            // formatted directly.
            return sdf.format(timeMillis);
        } catch (IllegalArgumentException e) {
            DebugLog.logError(e);
        }
        return "";
    }

    private static synchronized SimpleDateFormat getFormat(final String fmt, final Locale locale) {
        // The key is the whole locale, language and country. A null locale counts as Locale.CHINA.
        ThreadLocal<SimpleDateFormat> sdf = formatCache.get(fmt + "_" + (locale == null ? Locale.CHINA : locale));
        if (sdf == null) {
            sdf = new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    try {
                        // A malformed pattern throws here; the error is logged and null is
                        // returned for this thread.
                        return locale == null ? new SimpleDateFormat(fmt, Locale.CHINA) : new SimpleDateFormat(fmt, locale);
                    } catch (Exception e) {
                        DebugLog.logError(e);
                    }
                    return null;
                }
            };
            // get() builds the formatter for the current thread. A pattern that fails is not
            // cached, so it is tried again on every call, and other threads build their own
            // formatter on their first get.
            if (sdf.get() != null) {
                formatCache.put(fmt + "_" + (locale == null ? Locale.CHINA : locale), sdf);
            }
        }
        return sdf.get();
    }
}
