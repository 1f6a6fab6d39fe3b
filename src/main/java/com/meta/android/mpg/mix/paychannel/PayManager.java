/*
 * Runs a payment from start to end in one shared instance. pay() first loads the balance and best
 * coupon, then opens PayDialog with them. createOrder works out the amount, posts the order, and
 * hands the new PayTask to the listener before starting it, so the listener can cancel it. The
 * same BalanceManager serves both the first load and refreshBalance.
 */
package com.meta.android.mpg.mix.paychannel;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.meta.android.mpg.mix.balance.BalanceManager;
import com.meta.android.mpg.mix.callback.PayCallback;
import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.entity.OrderInfo;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.model.PayItem;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.pay.PayDialog;
import com.meta.android.mpg.mix.task.PayTask;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the pay dialog, creates orders with the platform and waits for them to be paid.
 */
public class PayManager {
    /**
     * One BalanceManager, used by both pay() and refreshBalance.
     */
    private final BalanceManager balanceManager = new BalanceManager();

    private PayManager() {
    }

    public static PayManager getInstance() {
        return Holder.INSTANCE;
    }

    public interface PayListener {
        void onError(int code, String msg);

        void onPayTask(PayTask payTask, String orderNo);

        /** The order is paid; code is the amount charged. */
        void onResult(String msg, int code);
    }

    /** Loads the coin balance and best coupon first, then opens the pay dialog with them. */
    public void pay(final Activity activity, final PayInfo payInfo, final PayCallback payCallback) {
        // The dialog opens only once the balance has loaded, and with whatever OrderInfo the load
        // returns.
        balanceManager.load(new BalanceManager.BalanceListener() {
            @Override
            public void onBalanceLoaded(OrderInfo orderInfo) {
                PayDialog.show(activity, payInfo, orderInfo, payCallback);
            }
        });
    }

    /**
     * way is the pay type; the amount charged is in coins for type 32 (with orderInfo's best coupon, if any),
     * else in cents after the discount.
     */
    public void createOrder(PayInfo payInfo, int way, PayItem discount, OrderInfo orderInfo,
                            final PayListener listener) {
        // For type 32, the best coupon (none when orderInfo is null) counts together with the
        // discount. Any other type uses only the discount. That amount is both sent with the order
        // and later given to onResult.
        final int amount = way == 32 ? PayChannelHelper.getPayAmountWithCoupon(payInfo.getPrice(),
                orderInfo == null ? null : orderInfo.bestCoupon, discount)
                : PayChannelHelper.getPayAmount(payInfo.getPrice(), discount);
        Map<String, Object> fields = new HashMap<>();
        fields.put("productCode", payInfo.getProductCode());
        fields.put("productName", payInfo.getProductName());
        fields.put("price", payInfo.getPrice());
        fields.put("payType", way);
        fields.put("amount", amount);
        // With no discount the order carries an empty channelCode.
        fields.put("channelCode", discount == null ? "" : discount.channelCode);
        ConfigLoader.post(ConfigProvider.getInstance().getCreateOrderUrl(), fields, JsonObject.class,
                new ResultCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject order) {
                        // Expects the answer to hold orderNo. Without it, get returns null and
                        // this line throws.
                        String orderNo = order.get("orderNo").getAsString();
                        PayTask payTask = new PayTask(orderNo, amount, listener);
                        // onPayTask comes before start(), so the listener already holds the task
                        // when the first state answer or a cancel can arrive.
                        listener.onPayTask(payTask, orderNo);
                        payTask.start();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // A failed order request goes to onError with the platform's code and
                        // message, and no PayTask is made.
                        listener.onError(code, message);
                    }
                });
    }

    public void refreshBalance(BalanceManager.BalanceListener listener) {
        balanceManager.load(listener);
    }

    private static class Holder {
        private static final PayManager INSTANCE = new PayManager();
    }
}
