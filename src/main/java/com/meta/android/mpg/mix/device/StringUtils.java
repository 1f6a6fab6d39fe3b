/*
 * Null and empty string helpers, all treating null and "" alike.
 */
package com.meta.android.mpg.mix.device;

import android.text.TextUtils;

public class StringUtils {

    public static String nullToEmpty(String input) {
        return TextUtils.isEmpty(input) ? "" : input;
    }

    public static boolean isAnyEmpty(String... params) {
        // An explicit null array counts as empty, while a call with no arguments at all returns
        // false.
        if (params == null) {
            return true;
        }
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(String input) {
        return input == null || input.isEmpty();
    }
}
