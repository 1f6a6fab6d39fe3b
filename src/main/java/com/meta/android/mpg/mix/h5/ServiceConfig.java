/*
 * Singleton that hands an H5 service list straight to MixManager.addServices; it keeps no state of
 * its own.
 */
package com.meta.android.mpg.mix.h5;

import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.H5ConfigItem;

import java.util.List;

public class ServiceConfig {

    private ServiceConfig() {
    }

    public static ServiceConfig getInstance() {
        return Holder.INSTANCE;
    }

    public void updateH5Config(List<H5ConfigItem> list) {
        MixManager.getInstance().addServices(list);
    }

    private static class Holder {
        private static final ServiceConfig INSTANCE = new ServiceConfig();
    }
}
