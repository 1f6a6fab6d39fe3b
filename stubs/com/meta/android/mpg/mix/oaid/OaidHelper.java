/*
 * Stand-in for the device's advertising-id (OAID) service, not a real one: it answers the id the device
 * holds, null when the device has none. The example and tests set what the device holds.
 */
package com.meta.android.mpg.mix.oaid;

import android.content.Context;

public class OaidHelper {
    public static String deviceOaid;

    public static String getOaid(Context context) {
        return deviceOaid;
    }
}
