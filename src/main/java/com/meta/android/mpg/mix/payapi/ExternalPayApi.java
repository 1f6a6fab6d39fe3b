package com.meta.android.mpg.mix.payapi;

import android.app.Activity;

import com.meta.android.mpg.mix.callback.PayCallback;
import com.meta.android.mpg.payment.model.PayInfo;

/**
 * The payment the game calls: get it with create().
 */
public interface ExternalPayApi {

    static ExternalPayApi create() {
        return new ExternalPayApiImpl();
    }

    void pay(Activity activity, PayInfo payInfo, PayCallback payCallback);

    void onEvent(boolean isLogin, boolean isVIP, String msg);
}
