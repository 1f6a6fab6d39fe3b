/*
 * Shows the pay screen as a bottom dialog that fills the screen height and sizes its content to
 * fit, acting as the PayView of a PayPresenter. show() fills in the pay info, order info and
 * callback, and onCreate passes the first two to a new presenter. bindViews then lays out one view
 * per supported channel and wires the pay and close buttons, and onViewReady starts loading
 * discounts and the balance. The presenter answers through the PayView methods, which redraw the
 * amounts through render(). The fields channel and coinEnough decide what the pay button does.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.callback.PayCallback;
import com.meta.android.mpg.mix.channel.ChannelItem;
import com.meta.android.mpg.mix.device.DimenUtil;
import com.meta.android.mpg.mix.dialog.BaseDialog;
import com.meta.android.mpg.mix.entity.OrderInfo;
import com.meta.android.mpg.mix.lecoin.CouponInfo;
import com.meta.android.mpg.mix.listener.ClickCallback;
import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.InitResult;
import com.meta.android.mpg.mix.model.PayItem;
import com.meta.android.mpg.mix.paychannel.PayChannelHelper;
import com.meta.android.mpg.mix.util.ToastUtil;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.List;

/**
 * The pay screen: the supported channels, the discount, the amounts and the pay button.
 */
public class PayDialog extends BaseDialog implements PayView {
    /**
     * These three fields are set by show() before the dialog is shown, and onCreate and bindViews
     * read them, so a dialog built any other way has them null.
     */
    private PayInfo payInfo;
    private OrderInfo orderInfo;
    private PayCallback payCallback;
    private PayPresenter presenter;
    private ChannelItem channel;
    /**
     * This is true only after the presenter has reported an enough balance, and selectChannel or
     * onBalanceInsufficient sets it back to false.
     */
    private boolean coinEnough;
    private LinearLayout llChannels;
    private TextView tvAmount;
    private TextView tvDesc;
    private TextView tvDiscount;
    private TextView tvPay;
    private View pbLoading;

    public static void show(Activity activity, PayInfo payInfo, OrderInfo orderInfo, PayCallback payCallback) {
        PayDialog dialog = new PayDialog();
        dialog.payInfo = payInfo;
        dialog.orderInfo = orderInfo;
        dialog.payCallback = payCallback;
        dialog.show(activity.getFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PayPresenter(this);
        presenter.setPayParams(orderInfo, payInfo);
    }

    /** The back key goes the way of the close button. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog whose back key clicks tv_pay_close, so going back either asks to cancel a
        // running payment or cancels at once, the same as the close button.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                ResourceHelper.findView(PayDialog.this.getView(), "tv_pay_close").performClick();
            }
        };
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayout("mpg_dialog_pay");
    }

    @Override
    protected int getContentHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected String getTagName() {
        return "PayDialog";
    }

    @Override
    protected void bindViews() {
        View root = getView();
        ((TextView) ResourceHelper.findView(root, "tv_pay_product")).setText(payInfo.getProductName());
        llChannels = (LinearLayout) ResourceHelper.findView(root, "ll_pay_channels");
        tvAmount = (TextView) ResourceHelper.findView(root, "tv_pay_amount");
        tvDesc = (TextView) ResourceHelper.findView(root, "tv_pay_desc_amount");
        tvDiscount = (TextView) ResourceHelper.findView(root, "tv_pay_discount");
        tvPay = (TextView) ResourceHelper.findView(root, "tv_pay_button");
        pbLoading = ResourceHelper.findView(root, "pb_pay_loading");

        // When the start-up config has no configData, null is passed on as the channel list, and
        // filterSupported decides what that yields.
        InitResult.ConfigData configData = MixManager.getInstance().getInitResult().configData;
        List<ChannelItem> channels = PayChannelHelper.buildChannels(
                PayChannelHelper.filterSupported(configData == null ? null : configData.payChannels));
        int width = DimenUtil.getScreenWidth(getActivity());
        // Each channel view carries its ChannelItem as its tag, which the click handler and
        // selectChannel read back. If several items come marked selected, the last of them becomes
        // channel.
        for (ChannelItem item : channels) {
            View channelView = PayChannelHelper.createChannelView(getActivity(), item);
            channelView.setOnClickListener(new ClickCallback() {
                @Override
                public void onViewClick(View v) {
                    selectChannel((ChannelItem) v.getTag());
                }
            });
            // The item's layout params are worked out from the channel count and the screen width,
            // so the channels share the row.
            llChannels.addView(channelView, PayChannelHelper.createItemParams(channels.size(), width));
            if (item.selected) {
                channel = item;
            }
        }
        tvPay.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                if (channel == null) {
                    return;
                }
                // Only a coin channel (type 32) with an enough balance already reported pays at
                // once. Any other case, including coins not yet known to be enough, goes through
                // selectPayType first.
                if (channel.type == 32 && coinEnough) {
                    presenter.startPay(32);
                } else {
                    presenter.selectPayType(channel.type);
                }
            }
        });
        ResourceHelper.findView(root, "tv_pay_close").setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                // While a payment runs, closing only asks for confirmation, and the presenter
                // cancels only if the user agrees. Otherwise the dialog closes and the callback
                // hears error 8.
                if (presenter.isPaying()) {
                    PayCancelDialog.show(getFragmentManager(), 0, new PayCancelDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            presenter.cancelPay();
                        }
                    });
                } else {
                    dismissAllowingStateLoss();
                    payCallback.onError(8, "支付取消");
                }
            }
        });
    }

    @Override
    protected void onViewReady() {
        // Passes the selected channel's type, or 0 when no channel came marked selected, then asks
        // for the balance.
        presenter.loadChannels(channel == null ? 0 : channel.type);
        presenter.refreshBalance();
    }

    /**
     * The selection is tracked both on the ChannelItem and on the view. Comparing tags by
     * reference means exactly one item stays selected.
     */
    private void selectChannel(ChannelItem item) {
        for (int i = 0; i < llChannels.getChildCount(); i++) {
            View child = llChannels.getChildAt(i);
            ((ChannelItem) child.getTag()).selected = child.getTag() == item;
            child.setSelected(child.getTag() == item);
        }
        channel = item;
        // The first discount of presenter.channels for this type becomes the selected one, or null
        // when there is none, so render shows no discount text.
        List<PayItem> discounts = PayChannelHelper.filterByChannel(item.type, presenter.channels);
        presenter.selectedChannel = discounts.isEmpty() ? null : discounts.get(0);
        // A new channel forgets any earlier balance check. For coins, selectPayType(32) then asks
        // again and the answer arrives as onBalanceEnough or onBalanceInsufficient.
        coinEnough = false;
        render();
        if (item.type == 32) {
            presenter.selectPayType(32);
        }
    }

    private void render() {
        // The best coupon comes from the presenter's order info, and is null when there is none.
        // All four texts are worked out from the same channel, coupon, price and discount.
        CouponInfo coupon = presenter.getOrderInfo() == null ? null : presenter.getOrderInfo().bestCoupon;
        PayItem discount = presenter.selectedChannel;
        int price = payInfo.getPrice();
        tvAmount.setText(PayChannelHelper.getAmountText(channel, coupon, price, discount));
        tvDesc.setText(PayChannelHelper.getDescText(channel, coupon, price, discount));
        tvDiscount.setText(discount == null ? "" : PayChannelHelper.getItemText(discount));
        tvPay.setText(PayChannelHelper.getButtonText(channel, coupon, price, discount));
        tvPay.setBackgroundResource(PayChannelHelper.getButtonBackground(channel));
    }

    @Override
    public void showLoading() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        pbLoading.setVisibility(View.GONE);
    }

    @Override
    public void onChannelsLoaded(PayItem selected) {
        render();
        // Once discounts are known, a preselected coin channel asks at once whether the balance
        // covers the price.
        if (channel != null && channel.type == 32) {
            presenter.selectPayType(32);
        }
    }

    @Override
    public void onPayStart() {
        tvPay.setEnabled(false);
    }

    @Override
    public void onPaySuccess() {
        payCallback.onPaySuccess();
    }

    @Override
    public void onPayFailed(int code, String msg) {
        payCallback.onError(code, msg);
    }

    @Override
    public void onPayFinished() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreateOrderFailed(int code, String msg) {
        ToastUtil.show(msg);
    }

    @Override
    public void onBalanceInsufficient() {
        coinEnough = false;
        // Only the button text changes here, and the amounts drawn by the last render stay as they
        // were.
        tvPay.setText(ResourceHelper.getString("mpg_recharge_le_coin"));
    }

    @Override
    public void onBalanceEnough() {
        coinEnough = true;
        render();
    }

    @Override
    public void onBalanceRefreshed() {
        // Re-runs the discounts-loaded path with the presenter's current discount, so a new
        // balance redraws the screen and checks coins again.
        onChannelsLoaded(presenter.selectedChannel);
    }
}
