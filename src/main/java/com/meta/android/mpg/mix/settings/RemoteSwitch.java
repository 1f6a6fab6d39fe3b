package com.meta.android.mpg.mix.settings;

import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.InitResult;

/**
 * Switches that the platform's start-up config sets.
 */
public class RemoteSwitch {

    private RemoteSwitch() {
    }

    public static RemoteSwitch getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Whether the H5 config may be loaded; off until a config turns it on.
     */
    public boolean isEnabled() {
        InitResult.ConfigData configData = MixManager.getInstance().getInitResult().configData;
        return configData != null && configData.h5Enabled;
    }

    private static class Holder {
        private static final RemoteSwitch INSTANCE = new RemoteSwitch();
    }
}
