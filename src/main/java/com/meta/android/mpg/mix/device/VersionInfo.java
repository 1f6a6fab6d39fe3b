/*
 * Holds a fixed version code and name as constants and returns them through static getters.
 */
package com.meta.android.mpg.mix.device;

public final class VersionInfo {
    private static final int VERSION_CODE = 30101;
    private static final String VERSION_NAME = "v3.1.1";

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
