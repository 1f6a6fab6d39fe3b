/*
 * Contract for a start-up routine that reports through InitCallback and can say whether it is
 * done.
 */
package com.meta.android.mpg.mix.init;

import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;

public interface Initializer {
    void init(Context context, String appId, InitCallback callback);

    boolean isInitialized();
}
