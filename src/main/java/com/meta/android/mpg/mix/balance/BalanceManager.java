/*
 * Posts to the balance URL with no params. On success it stores the answer's coinConfig in the
 * CoinManager singleton and then passes the whole answer to the listener. On failure it logs the
 * code and message, and the listener receives null.
 */
package com.meta.android.mpg.mix.balance;

import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.entity.OrderInfo;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.paychannel.CoinManager;

/**
 * Loads the coin balance into CoinManager, then tells the listener on the main thread (with null when the load
 * failed).
 */
public class BalanceManager {

    public interface BalanceListener {
        void onBalanceLoaded(OrderInfo orderInfo);
    }

    public void load(final BalanceListener listener) {
        ConfigLoader.post(ConfigProvider.getInstance().getCoinBalanceUrl(), null, OrderInfo.class,
                new ResultCallback<OrderInfo>() {
                    @Override
                    public void onSuccess(OrderInfo orderInfo) {
                        // The config is stored before the listener runs, so the listener already
                        // sees the new coin config.
                        CoinManager.getInstance().coinConfig = orderInfo.coinConfig;
                        listener.onBalanceLoaded(orderInfo);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        DebugLog.log("balance load failed: %s %s", code, message);
                        // null is the only failure signal the listener gets, so every listener
                        // must check for it.
                        listener.onBalanceLoaded(null);
                    }
                });
    }
}
