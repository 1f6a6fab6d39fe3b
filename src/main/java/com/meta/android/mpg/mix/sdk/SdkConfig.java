package com.meta.android.mpg.mix.sdk;

import android.content.Context;

import com.meta.android.mpg.mix.env.MetaAppInfo;

/**
 * The context the SDK's modules work in (set by ModuleInitializer) and the host app's version.
 */
public class SdkConfig {
    private Context context;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public int getVersionCode() {
        return MetaAppInfo.getAppVersionCode();
    }

    private static class Holder {
        private static final SdkConfig INSTANCE = new SdkConfig();
    }
}
