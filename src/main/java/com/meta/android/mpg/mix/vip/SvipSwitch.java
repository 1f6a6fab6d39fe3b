package com.meta.android.mpg.mix.vip;

import com.meta.android.mpg.mix.manager.MixManager;

/**
 * The VIP entry shows when the H5 config holds the VIP page (service 81).
 */
public class SvipSwitch {

    public static boolean isEnabled() {
        return MixManager.getInstance().getServiceList().getService(81) != null;
    }
}
