package com.meta.android.mpg.mix.model;

import java.util.List;

/**
 * The platform's start-up config. success false means the system is under maintenance.
 */
public class InitResult {
    public boolean success;
    public UpdateInfo updateInfo;
    public ConfigData configData;

    public static class ConfigData {
        /** Le coin exchange rate in percent. */
        public int coinRate;
        public String coinDesc;
        /** Whether the H5 config may be loaded (RemoteSwitch). */
        public boolean h5Enabled;
        /** The pay channel types the pay dialog offers, in order. */
        public List<Integer> payChannels;
        /** Whether coupons may be taken (FeatureConfig). */
        public boolean couponEnabled;
    }
}
