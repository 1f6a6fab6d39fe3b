package com.meta.android.mpg.mix.device;

import android.content.Context;

/**
 * The id that stands for the serial number when it can't be read: this install's id.
 */
public class FallbackIds {

    public static String getFallbackId(Context context) {
        return DeviceIds.getInstallId(context);
    }
}
