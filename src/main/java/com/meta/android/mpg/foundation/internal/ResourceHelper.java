/*
 * Looks up resource ids at runtime by name and type, using Resources.getIdentifier against the
 * host app's package. The SDK's layouts, strings, view ids, drawables and styles are all found
 * this way. Every lookup except getStyleRes uses AppContext's context; getStyleRes uses the
 * context passed in.
 */
package com.meta.android.mpg.foundation.internal;

import android.content.Context;
import android.view.View;

import com.meta.android.mpg.mix.device.AppContext;

/**
 * Finds the SDK's resources by name (no R class is generated).
 */
public class ResourceHelper {

    private static int getIdentifier(Context context, String name, String type) {
        // An unknown name or type gives 0 rather than an error; the callers below pass that 0 on.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static int getIdentifier(String name, String type) {
        return getIdentifier(AppContext.getContext(), name, type);
    }

    public static String getString(String name) {
        // An unknown name resolves to id 0, and Context.getString(0) throws
        // Resources.NotFoundException.
        return AppContext.getContext().getString(getStringId(name));
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStyleRes(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static View findView(View parent, String name) {
        return parent.findViewById(getViewId(name));
    }
}
