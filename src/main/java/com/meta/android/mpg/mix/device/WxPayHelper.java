package com.meta.android.mpg.mix.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * WeChat pay's side on the device: whether the WeChat app is installed.
 */
public class WxPayHelper {
    private static final String WX_PACKAGE = "com.tencent.mm";

    public static boolean isWxInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** WeChat's own pay library is not in this build: only logs whether the app is there. */
    public static void init(Context context) {
        DebugLog.log("WxPayHelper init, installed: %s", isWxInstalled(context));
    }
}
