package com.meta.android.mpg.mix.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the provider of the params that every request and event carries.
 */
public class ExtraParamsManager {
    private ExtraParamsProvider provider;

    private ExtraParamsManager() {
    }

    public static ExtraParamsManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setProvider(ExtraParamsProvider provider) {
        this.provider = provider;
    }

    /**
     * Empty until a provider is set.
     */
    public Map<String, String> getExtraParams() {
        return provider == null ? new HashMap<String, String>() : provider.getExtraParams();
    }

    private static class Holder {
        private static final ExtraParamsManager INSTANCE = new ExtraParamsManager();
    }
}
