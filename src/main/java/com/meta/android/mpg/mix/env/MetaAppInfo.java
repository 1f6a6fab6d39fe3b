/*
 * Reads the host app's version code, version name and API mode by calling methods on a content
 * provider whose authority is the host package followed by ".provider.SdkInvokeProvider". Each
 * getter passes a method name to callProvider and reads one key from the Bundle that comes back.
 * When the call throws or returns nothing, the code is 0 and the name and mode are null, with no
 * retry and no fallback authority.
 */
package com.meta.android.mpg.mix.env;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.device.ErrorReporter;

/**
 * 通过 SdkInvokeProvider 获取宿主的版本名、版本号和接口模式
 */
public final class MetaAppInfo {

    /**
     * 获取版本号
     */
    public static int getAppVersionCode() {
        // Stays 0 when the provider gives no Bundle, and Bundle.getInt also returns 0 when the key
        // is missing.
        int versionVal = 0;
        Bundle result = callProvider(AppContext.getContext(), "getMetaAppVersionCode");
        if (result != null) {
            versionVal = result.getInt("appVersionCode");
        }
        return versionVal;
    }

    /**
     * 获取版本名称
     */
    public static String getAppVersionName() {
        // Null when there is no Bundle or the key is missing.
        String versionName = null;
        Bundle result = callProvider(AppContext.getContext(), "getMetaAppVersionName");
        if (result != null) {
            versionName = result.getString("appVersionName");
        }
        return versionName;
    }

    private static Bundle callProvider(Context context, String method) {
        Bundle result = null;
        if (context != null) {
            try {
                Uri uri = Uri.parse(String.format("content://%s.provider.SdkInvokeProvider", EnvDetector.getInstance().getHostPackage()));
                result = context.getContentResolver().call(uri, method, null, null);
            } catch (Exception e) {
                // The exception is logged and swallowed, and the caller gets null.
                ErrorReporter.logError(e, "Couldn't find the provider");
            }
        }
        return result;
    }


    /**
     * 获取接口模式
     */
    public static String getApiMode(Context context) {
        String mode = null;
        // Unlike the version getters, which use AppContext.getContext(), this one queries through
        // the context that is passed in.
        if (context.getApplicationContext() != null) {
            Bundle result = callProvider(context, "getApiMode");
            if (result != null)
                mode = result.getString("mode");
            DebugLog.log("api mode=" + mode);

        }
        return mode;
    }
}
