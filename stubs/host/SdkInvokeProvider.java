/*
 * Stand-in for the host app's SDK provider (<host package>.provider.SdkInvokeProvider), not the real
 * one: answers the host's version and api mode from its own settings. Tests and the example register
 * it with Robolectric.
 */
package host;

import android.os.Bundle;

public class SdkInvokeProvider extends HostProvider {
    public int versionCode;
    public String versionName;
    public String apiMode;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("getMetaAppVersionCode".equals(method)) {
            result.putInt("appVersionCode", versionCode);
        } else if ("getMetaAppVersionName".equals(method)) {
            result.putString("appVersionName", versionName);
        } else if ("getApiMode".equals(method)) {
            result.putString("mode", apiMode);
        }
        return result;
    }
}
