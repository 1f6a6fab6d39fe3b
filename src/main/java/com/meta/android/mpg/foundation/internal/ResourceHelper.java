package com.meta.android.mpg.foundation.internal;

import android.content.Context;

import com.meta.android.mpg.mix.device.AppContext;

/**
 * Finds the SDK's resources by name (no R class is generated).
 */
public class ResourceHelper {

    private static int getIdentifier(String name, String type) {
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(String name) {
        return AppContext.getContext().getString(getIdentifier(name, "string"));
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }
}
