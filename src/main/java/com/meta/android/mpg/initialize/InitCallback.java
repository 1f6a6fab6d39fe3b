package com.meta.android.mpg.initialize;

/**
 * The game's callback for SDK start-up.
 */
public interface InitCallback {
    void onInitializeSuccess();

    void onInitializeFail(int code, String message);
}
