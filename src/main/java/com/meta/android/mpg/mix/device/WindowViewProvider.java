package com.meta.android.mpg.mix.device;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The root views of the app's windows, as WindowManagerGlobal holds them. Empty when they can't be read.
 */
public class WindowViewProvider {

    @SuppressWarnings("unchecked")
    public static ArrayList<View> getWindowViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (Exception e) {
            DebugLog.logError(e, "window views");
            return new ArrayList<>();
        }
    }
}
