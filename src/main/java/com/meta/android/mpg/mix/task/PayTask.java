package com.meta.android.mpg.mix.task;

import com.google.gson.JsonObject;
import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.paychannel.PayManager;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Waits for an order to be paid: asks the platform for its state a few times. The listener hears once, on the
 * main thread: onResult(msg, amount) when paid, onError when still unpaid, on a failed request or on cancel.
 */
public class PayTask {
    private static final int CHECKS = 5;
    private static final long INTERVAL_MS = 300;
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    private final String orderNo;
    private final int amount;
    private final PayManager.PayListener listener;
    private int checks;
    private boolean done;

    public PayTask(String orderNo, int amount, PayManager.PayListener listener) {
        this.orderNo = orderNo;
        this.amount = amount;
        this.listener = listener;
    }

    public void start() {
        ConfigLoader.post(ConfigProvider.getInstance().getOrderStateUrl(),
                Collections.singletonMap("orderNo", orderNo), JsonObject.class, new ResultCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject state) {
                        if (done) {
                            return;
                        }
                        if (state.has("paid") && state.get("paid").getAsBoolean()) {
                            done = true;
                            listener.onResult("支付成功", amount);
                        } else if (++checks >= CHECKS) {
                            done = true;
                            listener.onError(8, "订单未支付");
                        } else {
                            SCHEDULER.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    start();
                                }
                            }, INTERVAL_MS, TimeUnit.MILLISECONDS);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!done) {
                            done = true;
                            listener.onError(code, message);
                        }
                    }
                });
    }

    /** Call on the main thread: stops waiting, and the listener hears the cancel unless it heard the end. */
    public void cancel() {
        if (!done) {
            done = true;
            listener.onError(8, "支付取消");
        }
    }
}
