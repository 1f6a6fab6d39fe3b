/*
 * Shows a short toast with the application context, wrapping it in a Runnable handed to
 * MainThreadUtils.runOnMainThread rather than showing it on the caller's thread.
 */
package com.meta.android.mpg.mix.util;

import android.widget.Toast;

import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.MainThreadUtils;

public class ToastUtil {

    public static void show(final String msg) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
