package com.meta.android.mpg.foundation.internal;

import android.content.Context;

import com.meta.android.mpg.mix.device.AppContext;

public class ResourceHelper {

    public static int getResourceId(String name) {
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
