/*
 * A holder-created singleton whose init passes the given context on to SdkConfig.init and does
 * nothing else.
 */
package com.meta.android.mpg.mix.common;

import android.content.Context;

import com.meta.android.mpg.mix.sdk.SdkConfig;

/**
 * Hands the application context to the SDK's modules.
 */
public class ModuleInitializer {

    private ModuleInitializer() {
    }

    public static ModuleInitializer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Any setup here depends entirely on what SdkConfig.init does with the context.
     */
    public void init(Context context) {
        SdkConfig.getInstance().init(context);
    }

    private static class Holder {
        private static final ModuleInitializer INSTANCE = new ModuleInitializer();
    }
}
