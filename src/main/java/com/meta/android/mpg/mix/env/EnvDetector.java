package com.meta.android.mpg.mix.env;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * Where the game runs: inside the host app's sandbox (its data lies under the host app's), beside
 * the installed host app, or standalone (no host app). The host package is the string resource
 * mpg_host_package.
 */
public final class EnvDetector {
    private Context context;
    private String hostPackage;
    private boolean sandbox;

    private EnvDetector() {
    }

    public static EnvDetector getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        hostPackage = ResourceHelper.getString("mpg_host_package");
        String dataDir = context.getApplicationInfo().dataDir;
        sandbox = dataDir != null && dataDir.contains("/" + hostPackage + "/");
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public String getHostPackage() {
        return hostPackage;
    }

    /**
     * True when the host app is not installed.
     */
    public boolean isStandaloneMode() {
        try {
            context.getPackageManager().getPackageInfo(hostPackage, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * The host puts its quit views into the game's windows only in the sandbox.
     */
    public boolean isCleanEnabled() {
        return sandbox;
    }

    private static class Holder {
        private static final EnvDetector INSTANCE = new EnvDetector();
    }
}
