package com.meta.android.mpg.mix.callback;

/**
 * Tells the game how its payment ended.
 */
public interface PayCallback {
    void onPaySuccess();

    void onError(int code, String msg);
}
