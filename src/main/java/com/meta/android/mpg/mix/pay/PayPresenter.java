/*
 * Drives the payment flow for a PayView. It holds the order and pay parameters from setPayParams,
 * the channel list from setChannels or loadChannels, and a flag allowing one payment at a time.
 * startPay checks the pay type, records payType, sets the flag and calls createOrder, which hands
 * the work to PayManager. PayManager's callbacks store the task and order number, then end in
 * finishPay, which clears the flag, notifies the view and reports the outcome. The report helpers
 * read payType, orderNo, payInfo and selectedChannel when they run, so those must be set first;
 * every view call checks for a null view.
 */
package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.SpUtils;
import com.meta.android.mpg.mix.device.WxPayHelper;
import com.meta.android.mpg.mix.balance.BalanceManager;
import com.meta.android.mpg.mix.payapi.PayReporter;
import com.meta.android.mpg.mix.entity.CoinConfig;
import com.meta.android.mpg.mix.entity.OrderInfo;
import com.meta.android.mpg.mix.model.PayItem;
import com.meta.android.mpg.mix.paychannel.ChannelRepository;
import com.meta.android.mpg.mix.paychannel.CoinManager;
import com.meta.android.mpg.mix.paychannel.PayChannelHelper;
import com.meta.android.mpg.mix.paychannel.PayManager;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.task.PayTask;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.ArrayList;
import java.util.List;

public class PayPresenter extends BasePresenter<PayView> implements PayContract {
    public PayItem selectedChannel;
    public ArrayList<PayItem> channels = new ArrayList<>(); //缓存的支付项列表
    /**
     * Set through onPayTask and later cancelled by cancelPay; it is kept after the payment ends.
     */
    PayTask payTask;
    /**
     * True from startPay until finishPay or cancelPay, and blocks a second startPay meanwhile.
     */
    private boolean isPaying = false;
    private ChannelRepository channelRepository = new ChannelRepository();
    private OrderInfo orderInfo;
    /**
     * reportOrder runs before PayManager creates the order, so it sends whatever this holds at
     * that point: empty on the first attempt, the previous order number after that.
     */
    private String orderNo = "";
    private PayInfo payInfo;
    private int payType;

    public PayPresenter(PayView view) {
        super(view);
        new BalanceManager();
    }

    /**
     * Returns the first item whose matches(id) is true, or null when none match or the list is
     * empty.
     */
    private PayItem findChannelById(int id, List<PayItem> items) {
        for (PayItem channel : items) {
            if (channel.matches(id)) {
                return channel;
            }
        }
        return null;
    }

    private void finishPay(boolean isSuccess, String msg) {
        // Maps the outcome onto a code: true gives 0 with "success", and false gives 8 with the
        // caller's message.
        finishPay(isSuccess ? 0 : 8,
                isSuccess ? "success" : msg);
    }

    private void finishPay(int code, String msg) {
        // Cleared before the view callbacks run, so a startPay made from inside them is not
        // blocked.
        this.isPaying = false;
        if (code == 0) {
            if (view != null) {
                view.onPaySuccess();
            }
            reportSuccess();
        } else {
            if (view != null) {
                view.onPayFailed(code, msg);
            }
            // Failures are reported with code 8 whatever code came in, while the view still
            // receives the original code.
            reportFailure(8, msg);
        }

        if (view != null) {
            view.onPayFinished();
        }

    }

    private void createOrder(int way) {
        // Without pay parameters the payment fails at once through finishPay, which also clears
        // isPaying.
        if (payInfo != null) {
            reportOrder();

            PayManager.getInstance().createOrder(payInfo, way, selectedChannel, orderInfo, new PayManager.PayListener() {
                @Override
                public void onError(int code, String msg) {
                    if (view != null) {
                        view.onCreateOrderFailed(code, msg);
                    }

                    finishPay(false, msg);
                }

                @Override
                public void onPayTask(PayTask payTask, String orderNo) {
                    // Stored so cancelPay can cancel the task and the success and failure reports
                    // can include the order number.
                    PayPresenter.this.orderNo = orderNo;
                    PayPresenter.this.payTask = payTask;
                }

                @Override
                public void onResult(String msg, int code) {
                    // The refresh flag is written for every result, before finishPay runs.
                    SpUtils.put(AppContext.getContext(), "key_need_refresh_svip", true);
                    if (code == 0) {
                        finishPay(0, "支付成功，支付0元");
                    } else {
                        finishPay(true, "");
                    }
                }

            });

        } else {
            finishPay(false, "开始创建订单，支付参数为空");
        }
    }

    private void reportSuccess() {
        int price = 0;
        if (payInfo != null) {
            price = payInfo.getPrice();
        }

        // Pay type 32 uses the overload that takes CoinManager's coinConfig and the order info.
        // Other types send strings for the type and price, the channel code (empty when none is
        // selected), the discount truncated to int, and 1.
        if (payType == 32) {
            PayReporter.report(orderNo, price, CoinManager.getInstance().coinConfig,
                    orderInfo, selectedChannel);
        } else {
            PayReporter.report(String.valueOf(payType), orderNo, String.valueOf(price),
                    selectedChannel == null ? "" : selectedChannel.channelCode, (int) PayChannelHelper.calcDiscount(price, selectedChannel), 1);
        }
    }

    private boolean isPayTypeSupported(int payType) {

        // Type 2 is the only type that can be rejected, and only when WxPayHelper.isWxInstalled
        // returns false.
        if (payType == 2) {
            if (!WxPayHelper.isWxInstalled(AppContext.getContext())) {
                return false;
            }
        }
        return true;
    }

    private void reportFailure(int code, String msg) {
        int price = 0;
        if (payInfo != null) {
            price = payInfo.getPrice();
        }
        if (payType == 32) {
            PayReporter.report(orderNo, price, CoinManager.getInstance().coinConfig,
                    orderInfo, selectedChannel, msg);
        } else {
            PayReporter.report(String.valueOf(payType), orderNo, String.valueOf(price),
                    selectedChannel == null ? "" : selectedChannel.channelCode, (int) PayChannelHelper.calcDiscount(price, selectedChannel), code, msg, 1);
        }
    }

    private void reportOrder() {

        int price = 0;
        if (payInfo != null) {
            price = payInfo.getPrice();
        }
        PayReporter.report(String.valueOf(payType), orderNo, String.valueOf(price), selectedChannel == null ? ""
                : selectedChannel.channelCode);
    }

    public void selectPayType(int payType) {
        if (payType == 32) {
            final CoinConfig coinConfig = CoinManager.getInstance().coinConfig;
            // payInfo must already be set by setPayParams, because its price is read without a
            // null check.
            int coin = PayChannelHelper.getPayAmountWithCoupon(payInfo.getPrice(),
                    orderInfo == null ? null : orderInfo.bestCoupon, selectedChannel);
            // Both conditions must hold. An amount of 500 against a balance of 500 passes, but an
            // amount of 0 against a balance of 0 fails because the balance must be positive; a
            // missing coinConfig counts as a balance of 0.
            boolean isEnough = coin <= (coinConfig == null ? 0 : coinConfig.balance) && (coinConfig == null ? 0 : coinConfig.balance) > 0;
            if (!isEnough) {
                if (view != null) {
                    view.onBalanceInsufficient();
                }
                return;
            }

            // This branch does not start the payment; the view receives onBalanceEnough and
            // decides what happens next.
            if (view != null) {
                view.onBalanceEnough();
            }
        } else {
            startPay(payType);
        }
    }

    public void setPayParams(OrderInfo orderInfo, PayInfo payParams) {
        this.orderInfo = orderInfo;
        this.payInfo = payParams;
    }

    public void setChannels(List<PayItem> channels, PayItem selectedChannel) {
        // The list is refilled in place, so any code holding this list object sees the new items;
        // a null argument leaves it empty.
        this.channels.clear();
        if (channels != null) {
            this.channels.addAll(channels);
        }
        this.selectedChannel = selectedChannel;
    }

    public boolean isPaying() {
        return isPaying;
    }

    public void startPay(int payType) {
        // The support check comes before the busy check, so an unsupported type shows the install
        // toast even while a payment is running.
        if (!isPayTypeSupported(payType)) {
            showToast(ResourceHelper.getString("mpg_not_install_weixin"));
            return;
        }

        if (isPaying) {
            showToast("正在支付中,请稍后...");
            return;
        }

        if (view != null) {
            view.onPayStart();
        }

        // Set before createOrder because reportOrder and the final reports read payType.
        this.payType = payType;
        this.isPaying = true;

        createOrder(payType);
    }

    public OrderInfo getOrderInfo() {
        return this.orderInfo;
    }

    public void loadChannels(final int id) {
        showLoading();
        this.channelRepository.loadChannels(new ResultCallback<List<PayItem>>() {
            @Override
            public void onFailure(int code, String msg) {
                hideLoading();
                if (view != null) {
                    // A load failure reaches the view the same way as an empty result, with a null
                    // selection.
                    view.onChannelsLoaded(null);
                }

            }

            @Override
            public void onSuccess(List<PayItem> payItems) {
                hideLoading();
                if (payItems == null) {
                    payItems = new ArrayList<>();
                }

                // An empty result leaves the cached channels and selectedChannel unchanged.
                if (!payItems.isEmpty()) {
                    channels.clear();
                    channels.addAll(PayChannelHelper.filterSelectable(payItems));
                    // The lookup runs on the filtered list, so an id that was filtered out or not
                    // found gives a null selection.
                    selectedChannel = findChannelById(id, channels);

                    if (view == null) {
                        return;
                    }
                    view.onChannelsLoaded(selectedChannel);
                } else {
                    if (view == null) {
                        return;
                    }
                    view.onChannelsLoaded(null);
                }
            }
        });
    }

    public void cancelPay() {

        // Only clears the flag and cancels the task: no finishPay runs, so there are no view
        // callbacks and no report.
        this.isPaying = false;
        if (payTask != null) {
            payTask.cancel();
        }
    }

    public void refreshBalance() {
        // The OrderInfo passed back is ignored; this presenter's orderInfo is not updated, and the
        // view is only told to refresh.
        PayManager.getInstance().refreshBalance(new BalanceManager.BalanceListener() {
            @Override
            public void onBalanceLoaded(OrderInfo orderInfo) {
                if (view != null) {
                    view.onBalanceRefreshed();
                }
            }
        });

    }

}
