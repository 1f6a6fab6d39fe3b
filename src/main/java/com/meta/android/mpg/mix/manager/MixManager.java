/*
 * Process-wide singleton holding the application context, package name, app id, the server init
 * result and a service list. init must run first with a non-null context. It sets up error
 * reporting, AppContext and the environment detector, then registers the module initializer and
 * the extra-params provider. The init result is kept in memory and also persisted as JSON under
 * "init-config". getInitResult falls back to the persisted copy and then to an empty object.
 */
package com.meta.android.mpg.mix.manager;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.mix.common.ExtraParamsManager;
import com.meta.android.mpg.mix.common.ExtraParamsProvider;
import com.meta.android.mpg.mix.common.ModuleInitializer;
import com.meta.android.mpg.mix.params.ParamsBuilder;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.device.ErrorReporter;
import com.meta.android.mpg.mix.device.JsonUtil;
import com.meta.android.mpg.mix.device.SpUtils;
import com.meta.android.mpg.mix.env.EnvDetector;
import com.meta.android.mpg.mix.config.ServiceList;
import com.meta.android.mpg.mix.model.H5ConfigItem;
import com.meta.android.mpg.mix.model.InitResult;

import java.util.List;
import java.util.Map;

public final class MixManager {
    private InitResult initResult;
    private Context applicationContext;
    private String packageName;
    private String appId;

    /**
     * Created eagerly, so addServices works even before init.
     */
    private ServiceList serviceList = new ServiceList();

    private MixManager() {
    }

    private void initDependencies(Context applicationContext) {
        ModuleInitializer.getInstance().init(applicationContext);
        ExtraParamsManager.getInstance().setProvider(new ExtraParamsProvider() {
            @Override
            public Map<String, String> getExtraParams() {
                // Called on each request, so the extra params are rebuilt every time rather than
                // captured once.
                return ParamsBuilder.build();
            }
        });
    }

    public static MixManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getAppId() {
        return appId;
    }

    public void init(Context context, String appId) {
        // A null context only logs, leaving every field unset.
        if (context == null) {
            DebugLog.log(" context is null,please init sdk first.");
            return;
        }
        ErrorReporter.init();
        // The application context outlives activities, so the singleton does not hold on to the
        // caller's activity.
        applicationContext = context.getApplicationContext();
        packageName = context.getPackageName();
        this.appId = appId;
        // The cast requires the application context to be an Application instance.
        AppContext.init((Application) applicationContext);
        EnvDetector.getInstance().init(applicationContext);
        initDependencies(applicationContext);
    }

    public void setInitResult(InitResult initResult) {
        // Null is ignored, keeping any earlier result. Persisting relies on applicationContext,
        // which init sets.
        if (initResult != null) {
            this.initResult = initResult;
            SpUtils.put(applicationContext, "init-config", JsonUtil.toJson(initResult));
        }
    }

    public void addServices(List<H5ConfigItem> list) {
        serviceList.addAll(list);
    }

    public ServiceList getServiceList() {
        return serviceList;
    }

    public InitResult getInitResult() {
        if (initResult == null) {
            // Lazily restores from storage when nothing is in memory, for example after a process
            // restart.
            String json = SpUtils.get(applicationContext, "init-config", null);
            if (json != null) {
                initResult = JsonUtil.fromJson(json, InitResult.class);
            }

        }
        if (initResult == null) {
            // The empty fallback is not cached, so a result persisted later is still picked up on
            // the next call.
            return new InitResult();
        }
        return initResult;
    }

    public String getPackageName() {
        return packageName;
    }


    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * thread-safe.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static final MixManager INSTANCE = new MixManager();
    }
}
