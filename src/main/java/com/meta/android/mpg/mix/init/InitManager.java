/*
 * Provides one shared initializer that starts the SDK services and then fetches remote
 * configuration. start runs MixManager.init before init, and init calls doInitialize either at
 * once or, in a sandbox environment, 400 ms later on the main-thread handler. doInitialize
 * registers services against the Application, reports the start to InitTracker and passes the
 * config result to an InitResponseHandler. That handler sets the shared initialized flag, and it
 * calls loadH5Config after a successful result and clearCache after a failed load.
 */
package com.meta.android.mpg.mix.init;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.device.MainThreadUtils;
import com.meta.android.mpg.mix.env.EnvDetector;
import com.meta.android.mpg.mix.analyticssender.MemoryEventCache;
import com.meta.android.mpg.mix.h5.ServiceConfig;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.loader.H5ConfigLoader;
import com.meta.android.mpg.mix.model.H5ConfigItem;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.monitor.ComponentRegistry;
import com.meta.android.mpg.mix.service.ServiceRegistry;
import com.meta.android.mpg.mix.settings.RemoteSwitch;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Initialization manager that coordinates service registry, environment detection,
 * configuration loading, maintenance checks, update prompts, and tracking.
 */
public class InitManager implements Initializer {

    /**
     * Tag for the warning in initComponents; the DebugLog.log calls in this class pass no tag.
     */
    private static final String TAG = "InitManager";

    /**
     * Private so that the only instance is the one built by SingletonHolder.
     */
    private InitManager() {
    }

    /**
     * Initialize service instances with the application.
     *
     * @param context the application context
     */
    private void initComponents(Context context) {
        // Registration needs an Application. When the application context is something else,
        // nothing is registered and only a warning is logged, yet doInitialize still goes on to
        // report the start and load the config.
        if (context.getApplicationContext() instanceof Application) {
            Application app = (Application) context.getApplicationContext();
            ServiceRegistry.getInstance().register(app);
            ComponentRegistry.getInstance().register(app);

            // The in-memory event cache is registered only outside the sandbox.
            if (!EnvDetector.getInstance().isSandbox()) {
                MemoryEventCache.getInstance().register();
            }
        } else {
            DebugLog.log(TAG + ": Context is not an application");
        }
    }

    /**
     * Update H5 configuration items.
     */
    final void loadH5Config() {
        // With the remote switch off, no request is made and the current H5 config stays as it is.
        if (RemoteSwitch.getInstance().isEnabled()) {
            h5ConfigLoader.load(new ResultCallback<List<H5ConfigItem>>() {
                @Override
                public void onSuccess(List<H5ConfigItem> h5ConfigList) {
                    // A null or empty list keeps the existing ServiceConfig entries instead of
                    // replacing them with nothing.
                    if (h5ConfigList == null || h5ConfigList.isEmpty()) {
                        return;
                    }
                    ServiceConfig.getInstance().updateH5Config(h5ConfigList);
                }

                @Override
                public void onFailure(int code, String message) {
                    DebugLog.log("requestH5Config failed code:%d,message:%s", code, message);
                }
            });
        }
    }

    /**
     * Clear cached service instances.
     */
    final void clearCache() {
        // Reached from InitResponseHandler.onFailure, so the services registered in initComponents
        // are dropped when the remote config fails to load.
        ServiceRegistry.getInstance().clear();
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * ensures it is built once even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final InitManager INSTANCE = new InitManager();
    }

    /**
     * Get the singleton instance.
     *
     * @return the InitManager instance
     */
    public static InitManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The game's start: sets up MixManager, then initializes.
     */
    public static Initializer start(Context context, String appId, InitCallback callback) {
        // MixManager receives the context and app id before any initialization work is started or
        // scheduled.
        MixManager.getInstance().init(context, appId);
        getInstance().init(context, appId, callback);
        return getInstance();
    }

    /**
     * Set to true by InitResponseHandler when init succeeds or when a required-update dialog is
     * opened; nothing in this class resets it.
     */
    final AtomicBoolean initialized = new AtomicBoolean(false);

    private final ConfigLoader configLoader = new ConfigLoader();

    private final H5ConfigLoader h5ConfigLoader = new H5ConfigLoader();

    /**
     * Steps run in a fixed order: register services, report the start to tracking, then request
     * the remote config, whose result goes to InitResponseHandler together with the caller's
     * callback.
     */
    private void doInitialize(Context context, String appId, InitCallback callback) {
        // Initialize services
        initComponents(context);

        // Start init tracking
        InitTracker.reportStart();

        // Load remote config
        configLoader.load(new InitResponseHandler(this, callback));
    }

    @Override
    public void init(Context context, String appId, InitCallback callback) {
        // Outside the sandbox, the work runs on the calling thread, and the log line is written
        // after the config request has been started.
        if (!EnvDetector.getInstance().isSandbox()) {
            doInitialize(context, appId, callback);
            DebugLog.log("phone env");
        } else {
            DebugLog.log("sandbox env");
            // In the sandbox, init returns at once and the whole sequence runs 400 ms later on the
            // main thread. Callers must wait for the callback or poll isInitialized instead of
            // assuming the work has begun.
            MainThreadUtils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doInitialize(context, appId, callback);
                }
            }, 400);
        }
    }

    @Override
    public boolean isInitialized() {
        // Stays false while the config load is pending, after a failure, and after a maintenance
        // result.
        return initialized.get();
    }

}
