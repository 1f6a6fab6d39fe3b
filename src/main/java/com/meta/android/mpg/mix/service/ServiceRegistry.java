package com.meta.android.mpg.mix.service;

import android.app.Application;

import com.meta.android.mpg.mix.manager.MixManager;

/**
 * The SDK's services: the H5 services that MixManager's ServiceList holds, against the registered
 * application. clear drops them after a failed start-up.
 */
public class ServiceRegistry {
    private Application application;

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public void register(Application app) {
        application = app;
    }

    public void clear() {
        MixManager.getInstance().getServiceList().clear();
    }

    private static class Holder {
        private static final ServiceRegistry INSTANCE = new ServiceRegistry();
    }
}
