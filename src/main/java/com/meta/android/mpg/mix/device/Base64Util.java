package com.meta.android.mpg.mix.device;

/**
 * By the owner's rule this is no working decoder: decode gives its argument back unchanged, so the
 * hidden class names stay hidden and the calls that need them fail.
 */
public class Base64Util {

    public static String decode(String encoded) {
        return encoded;
    }
}
