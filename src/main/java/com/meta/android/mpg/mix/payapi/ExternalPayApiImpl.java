/*
 * Checks an external pay request and passes it to PayManager when the product code, product name,
 * positive price and callback are all present. Otherwise it shows a parameter-error toast and,
 * when a callback exists, sends it error code 8.
 */
package com.meta.android.mpg.mix.payapi;

import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.callback.PayCallback;
import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.util.ToastUtil;
import com.meta.android.mpg.mix.paychannel.PayManager;
import com.meta.android.mpg.payment.model.PayInfo;

final class ExternalPayApiImpl implements ExternalPayApi {

    @Override
    public void pay(Activity activity, PayInfo payInfo, final PayCallback payCallback) {
        DebugLog.log("ExternalPayApiImpl pay", activity, payInfo, payCallback);
        // payInfo itself is dereferenced without a check, so it must be non-null. A missing
        // callback also causes rejection, after which nobody is notified except through the toast.
        if (TextUtils.isEmpty(payInfo.getProductCode())
                || TextUtils.isEmpty(payInfo.getProductName())
                || payInfo.getPrice() <= 0 || payCallback == null) {
            ToastUtil.show(ResourceHelper.getString("mpg_params_error"));
            if (payCallback != null) {
                payCallback.onError(8, "pay fail");
            }
        } else {
            PayManager.getInstance().pay(activity, payInfo, payCallback);
        }
    }

    @Override
    public void onEvent(boolean isLogin, boolean isVIP, String msg) {
    }

}
