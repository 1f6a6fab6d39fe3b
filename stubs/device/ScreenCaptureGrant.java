/*
 * Stand-in for the device's screen-capture permission (the system's prompt and its projection service), not
 * the real one: grant() gives what the prompt answers when the player allows capture, an Intent holding a
 * projection token. The token takes what MediaProjection asks of it, captures nothing, and on stop tells
 * the projection's callbacks, as the system does.
 */
package device;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ScreenCaptureGrant {

    public static Intent grant() {
        final Binder token = new Binder();
        final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        switch (method.getName()) {
                            case "asBinder":
                                return token;
                            case "start":
                            case "registerCallback":
                                callbacks.add((IMediaProjectionCallback) args[0]);
                                return null;
                            case "unregisterCallback":
                                callbacks.remove(args[0]);
                                return null;
                            case "stop":
                                for (IMediaProjectionCallback callback : new ArrayList<>(callbacks)) {
                                    callback.onStop();
                                }
                                return null;
                            case "applyVirtualDisplayFlags":
                                return args[0];
                            case "getTaskId":
                                return -1;
                            default:
                                return method.getReturnType() == boolean.class
                                        ? !method.getName().equals("canProjectAudio") : null;
                        }
                    }
                });
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
