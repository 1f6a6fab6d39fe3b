package com.meta.android.mpg.mix.feature;

import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.InitResult;

/**
 * Features that the platform's start-up config turns on.
 */
public class FeatureConfig {

    private FeatureConfig() {
    }

    public static FeatureConfig getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Whether coupons may be taken; off until a config turns it on.
     */
    public boolean isCouponEnabled() {
        InitResult.ConfigData configData = MixManager.getInstance().getInitResult().configData;
        return configData != null && configData.couponEnabled;
    }

    private static class Holder {
        private static final FeatureConfig INSTANCE = new FeatureConfig();
    }
}
