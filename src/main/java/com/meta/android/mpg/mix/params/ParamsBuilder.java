/*
 * Builds a fresh map on each call, reading the app id, package, host version code, environment
 * string, device model and SDK level at that moment; callers may change the returned map freely.
 */
package com.meta.android.mpg.mix.params;

import android.os.Build;

import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.env.EnvResolver;
import com.meta.android.mpg.mix.env.MetaAppInfo;
import com.meta.android.mpg.mix.manager.MixManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The common params of requests and events.
 */
public class ParamsBuilder {

    public static Map<String, String> build() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", MixManager.getInstance().getAppId());
        params.put("packageName", MixManager.getInstance().getPackageName());
        // Numbers are turned into decimal strings so that every value in the map is a String.
        params.put("hostVersionCode", String.valueOf(MetaAppInfo.getAppVersionCode()));
        params.put("env", EnvResolver.getCurrentEnvString(AppContext.getContext()));
        params.put("model", Build.MODEL);
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }
}
