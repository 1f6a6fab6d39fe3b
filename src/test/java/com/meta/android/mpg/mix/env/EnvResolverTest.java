/*
 * Checks the order in which the environment string is chosen. The host provider's env name wins, a
 * null name falls back to its numeric code, and a failing host provider falls back to a second
 * provider at a fixed authority.
 */
package com.meta.android.mpg.mix.env;

import android.app.Application;

import com.meta.android.mpg.mix.device.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.CpEnvProvider;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EnvResolverTest {

    @Test
    public void envFromNameThenCodeThenFallback() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        EnvDetector.getInstance().init(app);
        CpEnvProvider hostEnv = Robolectric.setupContentProvider(CpEnvProvider.class,
            EnvDetector.getInstance().getHostPackage() + ".provider.CpEnvProvider");
        hostEnv.envName = "pre";
        assertEquals("pre", EnvResolver.getCurrentEnvString(app));

        hostEnv.envName = null;
        // Code 0 maps to "test" and 7 to "online", while code 1 from the fallback provider maps to
        // "pre".
        hostEnv.envCode = 0;
        assertEquals("test", EnvResolver.getCurrentEnvString(app));
        hostEnv.envCode = 7;
        assertEquals("online", EnvResolver.getCurrentEnvString(app));

        hostEnv.failing = true;
        CpEnvProvider fallback = Robolectric.setupContentProvider(CpEnvProvider.class, "com.meta.mgsipchost.provider.CpEnvProvider");
        fallback.envCode = 1;
        assertEquals("pre", EnvResolver.getCurrentEnvString(app));
    }
}
