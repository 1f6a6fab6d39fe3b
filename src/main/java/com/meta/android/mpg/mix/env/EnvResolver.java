/*
 * Finds the name of the current environment by calling a content provider in the host app.
 * getCurrentEnvString first asks for a name with "getCurrentEnvironment". If the answer is missing
 * or empty, getEnvCode asks "getCurrentEnv" for a number, which maps 0 to "test", 1 to "pre" and
 * anything else to "online". callEnvProvider builds the provider authority from the host package,
 * and if that call throws it tries once more with a fixed fallback authority.
 */
package com.meta.android.mpg.mix.env;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.meta.android.mpg.mix.device.ErrorReporter;
import com.meta.android.mpg.mix.device.StringUtils;

public final class EnvResolver {

    /**
     * Used only after the call to the provider in the host package has thrown.
     */
    private static final Uri FALLBACK_URI = Uri.parse("content://com.meta.mgsipchost.provider.CpEnvProvider");

    private static int getEnvCode(Context context) {
        // Stays 2, which means "online", when no Bundle comes back or the key is missing.
        int envCode = 2;
        if (context.getApplicationContext() != null) {
            Bundle result = callEnvProvider(context, "getCurrentEnv");
            if (result != null)
                envCode = result.getInt("currentEnv", 2);
            ErrorReporter.log("envCode=" + envCode);

        }
        return envCode;

    }

    private static Bundle callEnvProvider(Context context, String method) {
        Bundle result = null;
        if (context != null) {
            try {
                // The authority is the host package name followed by ".provider.CpEnvProvider".
                Uri uri = Uri.parse(String.format("content://%s.provider.CpEnvProvider", EnvDetector.getInstance().getHostPackage()));
                result = context.getContentResolver().call(uri, method, null, null);
            } catch (Exception e) {
                ErrorReporter.logError(e, "Couldn't find the provider");
                // Only an exception leads to the fallback; a null result from the first provider
                // is returned without a retry.
                result = queryFallbackEnv(context, method);
            }
        }
        return result;
    }

    private static Bundle queryFallbackEnv(Context context, String method) {
        try {
            return context.getContentResolver().call(FALLBACK_URI, method, null, null);
        } catch (Exception e) {
            // A failed fallback call gives null, which callers read as no answer.
            return null;
        }
    }

    public static String getCurrentEnvString(Context context) {
        // This default is returned only when there is no application context, because otherwise
        // env is always overwritten.
        String env = "online";
        if (context.getApplicationContext() != null) {
            Bundle result = callEnvProvider(context, "getCurrentEnvironment");
            // 优先使用环境名称
            if (result != null) {
                // A Bundle without the key yields "", which sends the lookup to the numeric code
                // below.
                env = result.getString("currentEnv", "");
            } else {
                env = "";
            }
            if (StringUtils.isEmpty(env)) {
                ErrorReporter.log("getCurrentEnvString 取不到环境，读取code的方式");
                int envCode = getEnvCode(context);
                // For example, code 1 gives "pre", while an unknown code such as 7 gives "online".
                switch (envCode) {
                    case 0:
                        return "test";
                    case 1:
                        return "pre";
                    case 2:
                    default:
                        return "online";
                }
            }
        }
        return env;
    }
}
