package com.meta.android.mpg.mix.settings;

import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.InitResult;
import com.meta.android.mpg.mix.session.GameSessionManager;

/**
 * Switches that the platform's start-up config and the sign-in set.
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

    /**
     * Whether the current session is signed in.
     */
    public boolean isLoggedIn() {
        return GameSessionManager.getInstance().getCurrentSession().isLogin();
    }

    private static class Holder {
        private static final RemoteSwitch INSTANCE = new RemoteSwitch();
    }
}
