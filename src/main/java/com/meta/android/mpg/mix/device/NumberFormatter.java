package com.meta.android.mpg.mix.device;

import java.util.Locale;

public class NumberFormatter {

    /** An amount in cents as yuan, e.g. 999 gives "¥9.99". */
    public static String formatAmount(int cents) {
        return String.format(Locale.US, "¥%d.%02d", cents / 100, cents % 100);
    }
}
