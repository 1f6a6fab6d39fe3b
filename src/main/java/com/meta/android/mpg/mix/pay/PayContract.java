package com.meta.android.mpg.mix.pay;

/**
 * What the pay screen asks of its presenter.
 */
public interface PayContract {
    void loadChannels(int id);

    void selectPayType(int payType);

    void startPay(int payType);

    void cancelPay();

    void refreshBalance();

    boolean isPaying();
}
