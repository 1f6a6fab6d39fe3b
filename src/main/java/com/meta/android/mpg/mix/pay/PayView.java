/*
 * The calls PayPresenter makes back to the pay screen: loading, the discounts being loaded, the
 * steps of a payment and the outcome of the balance check.
 */
package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.foundation.mvp.LoadingView;
import com.meta.android.mpg.mix.model.PayItem;

/**
 * The pay screen, as PayPresenter tells it.
 */
public interface PayView extends LoadingView {
    void onChannelsLoaded(PayItem selected);

    void onPayStart();

    void onPaySuccess();

    void onPayFailed(int code, String msg);

    void onPayFinished();

    void onCreateOrderFailed(int code, String msg);

    void onBalanceInsufficient();

    void onBalanceEnough();

    void onBalanceRefreshed();
}
