/*
 * Stand-in for the host app's environment provider (<host package>.provider.CpEnvProvider), not the
 * real one: answers the calls the SDK makes from its own settings. Tests and the example register it
 * with Robolectric.
 */
package host;

import android.os.Bundle;

public class CpEnvProvider extends HostProvider {
    /** The environment's name; null when this host gives no name. */
    public String envName;
    /** The environment's code (0 test, 1 pre, 2 online). */
    public int envCode = 2;
    /** When true every call throws, like a host that cannot answer. */
    public boolean failing;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (failing) {
            throw new IllegalStateException("host provider failing");
        }
        Bundle result = new Bundle();
        if ("getCurrentEnvironment".equals(method) && envName != null) {
            result.putString("currentEnv", envName);
        } else if ("getCurrentEnv".equals(method)) {
            result.putInt("currentEnv", envCode);
        }
        return result;
    }
}
