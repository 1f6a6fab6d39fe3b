/*
 * Reaches an analytics library through reflection, loading its event, analytics and builder
 * classes by name with the app context's class loader. createEvent must run before sendEvent,
 * because it loads and caches the event class that sendEvent needs in order to look up the kind
 * method. sendEvent then chains kind(event), put(map) and send() on the returned builder. Both
 * methods give up quietly when SdkConfig has no context yet, since every class lookup then yields
 * null.
 */
package com.meta.android.mpg.mix.analyticssender;

import android.content.Context;

import com.meta.android.mpg.mix.device.Base64Util;
import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.sdk.SdkConfig;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class AnalyticsBridge {

    /**
     * Set once in the static block from Base64Util.decode and passed to Class.forName as class
     * names.
     */
    public static final String EVENT_CLASS_NAME;
    public static final String ANALYTICS_CLASS_NAME;
    public static final String BUILDER_CLASS_NAME;

    /**
     * Created lazily in getInstance; the null check repeated inside the lock stops a second
     * instance from being built when two threads race on first use.
     */
    private static AnalyticsBridge instance;
    private Constructor<?> eventConstructor;
    private Class<?> builderClass;

    private Class<?> eventClass = null;
    private Class<?> toggleClass = null;


    private Class analyticsClass;
    private Method sendMethod;
    private Method putMethod;
    private Method kindMethod;

    static {
        Base64Util.decode("Y29tLm1ldGEuYW5hbHl0aWNzLmxpYnJhLlRvZ2dsZUNvbnRyb2w=");
        EVENT_CLASS_NAME = Base64Util.decode("Y29tLm1ldGEuYW5hbHl0aWNzLkV2ZW50");
        ANALYTICS_CLASS_NAME = Base64Util.decode("Y29tLm1ldGEuYW5hbHl0aWNzLkFuYWx5dGljcw==");
        BUILDER_CLASS_NAME = Base64Util.decode("Y29tLm1ldGEuYW5hbHl0aWNzLkFuYWx5dGljcyRCdWlsZGVy");
    }

    public static AnalyticsBridge getInstance() {
        if (instance == null) {
            synchronized (AnalyticsBridge.class) {
                if (instance == null) {
                    instance = new AnalyticsBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Loads without initializing the class (second argument false) and returns null instead of
     * throwing when there is no context, so callers must treat null as "not available".
     */
    private Class<?> loadClass(String className) throws ClassNotFoundException {
        Context context = SdkConfig.getInstance().getContext();
        if (context != null) {
            return Class.forName(className, false, context.getClassLoader());
        }
        return null;
    }

    public Object createEvent(String key, String value) {
        try {
            // The event class is cached after the first successful load; a null result is retried
            // on the next call.
            if (eventClass == null) {
                eventClass = loadClass(EVENT_CLASS_NAME);
            }

            if (eventClass == null) {
                return null;
            }

            // Versions in this range use the three-argument event constructor
            int version = SdkConfig.getInstance().getVersionCode();
            // For example, version 2500000 builds the event as (key, value, false), while 3000000
            // or 2460000 use the (key, value) constructor.
            if (version >= 2470000 && version < 3000000) {
                Constructor<?> constructor = eventClass.getDeclaredConstructor(String.class, String.class, Boolean.TYPE);
                eventConstructor = constructor;
                return constructor.newInstance(key, value, false);
            } else {
                Constructor<?> constructor = eventClass.getDeclaredConstructor(String.class, String.class);
                eventConstructor = constructor;
                return constructor.newInstance(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void sendEvent(Object event, Map<String, Object> map) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (analyticsClass == null || builderClass == null) {
            analyticsClass = loadClass(ANALYTICS_CLASS_NAME);
            builderClass = loadClass(BUILDER_CLASS_NAME);
        }
        if (analyticsClass == null || builderClass == null) {
            return;
        }
        // Methods are looked up and made accessible again on every call rather than reused from
        // the fields.
        putMethod = builderClass.getDeclaredMethod("put", Map.class);
        sendMethod = builderClass.getDeclaredMethod("send");
        // Uses the eventClass that createEvent stored; if createEvent never loaded it, this lookup
        // cannot find the kind method.
        kindMethod = analyticsClass.getDeclaredMethod("kind", eventClass);

        Method.setAccessible(new AccessibleObject[]{putMethod, sendMethod, kindMethod}, true);
        DebugLog.log("Event is ok =%s, Analytics is ok=%s, ToggleControl is ok=%s", eventClass != null, analyticsClass != null,
            toggleClass != null);

        // kind is called statically (null receiver), and whatever put returns is used as the
        // builder on which send is invoked.
        Object builder = kindMethod.invoke(null, event);
        builder = putMethod.invoke(builder, map);
        sendMethod.invoke(builder);
    }
}
