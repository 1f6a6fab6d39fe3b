/*
 * Turns payment-channel type codes, order amounts and optional coupon or special-discount data
 * into display strings, amounts, channel items and channel views for a payment screen. Raw channel
 * codes pass through filterSupported and then buildChannels to become ChannelItem objects, which
 * createChannelView and createItemParams render and lay out. calcDiscount is the shared base for
 * every amount: getPayAmount prices the cash channels (1, 2, 16) and getPayAmountWithCoupon prices
 * the coin channel (32) using the coin rate from the init config. The text getters pick their
 * strings by channel type, so the same order inputs must be passed to all of them to keep labels
 * consistent.
 */
package com.meta.android.mpg.mix.paychannel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.channel.ChannelItem;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.device.DimenUtil;
import com.meta.android.mpg.mix.device.NumberFormatter;
import com.meta.android.mpg.mix.device.WxPayHelper;
import com.meta.android.mpg.mix.model.PayItem;
import com.meta.android.mpg.mix.lecoin.CouponInfo;
import com.meta.android.mpg.mix.entity.CoinConfig;
import com.meta.android.mpg.mix.model.InitResult;
import com.meta.android.mpg.mix.manager.MixManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayChannelHelper {

    // 1: 支付宝, 2: 微信, 32: 乐币, 16: 模拟支付
    private static List<Integer> SUPPORTED_TYPES =
            Arrays.asList(1, 2, 32, 16);

    // 乐币兑换比例（百分比），未配置时为 100
    private static int getCoinRate() {
        // getInitResult() must already be non-null here, otherwise this dereference throws.
        InitResult.ConfigData configData = MixManager.getInstance().getInitResult().configData;
        if (configData == null) {
            return 100;
        } else {
            return configData.coinRate;
        }
    }

    /**
     * Coin price after discount: the coupon's coin amount, or the order converted at the coin
     * rate, minus the discount converted at the same rate. Example: order 1000, rate 100, no
     * coupon, type-2 discount with rate 8: base 1000, discount 200, result 800.
     */
    public static int getPayAmountWithCoupon(int orderAmount, CouponInfo bestCoupon,
                                             PayItem specialDiscount) {
        float discount = calcDiscount(orderAmount, specialDiscount);

        float couponAmount;
        if (bestCoupon != null) {
            couponAmount = bestCoupon.coinAmount;
        } else {
            // The 1L widens the multiply to long so large orders times the rate cannot overflow
            // int; the division is integer, so order 199 at rate 50 gives 99, not 99.5.
            couponAmount = orderAmount * 1L * getCoinRate() / 100;
        }

        // With a coupon the discount is still subtracted from the coupon's coin amount, not from
        // the converted order price.
        float coinAmount = couponAmount - discount * getCoinRate() / 100f;

        // Clamped at 0 so a discount larger than the coin price never yields a negative amount;
        // the cast truncates any fraction.
        return (int) Math.max(coinAmount, 0);
    }

    // 第三方支付渠道的充值金额
    public static int getPayAmount(int orderAmount, PayItem specialDiscount) {
        float discount = calcDiscount(orderAmount, specialDiscount);
        if (discount >= orderAmount) {
            return 0;
        }
        // Rounds a fractional result up, so order 999 with a 99.9 discount becomes 900, not 899.
        return (int) Math.ceil(orderAmount - discount);
    }

    // 获取 channel view 缩放属性
    public static LinearLayout.LayoutParams createItemParams(
            int channelSize, int parentWidth
    ) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Each item gets an 8dp right margin, matching the 8dp gaps counted in the width formula
        // below.
        params.rightMargin = DimenUtil.dp2px(AppContext.getContext(), 8);
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        int itemWidth;
        // Above four channels each item has a fixed 78dp width instead of sharing the parent
        // width.
        if (channelSize > 4) {
            itemWidth = DimenUtil.dp2px(AppContext.getContext(), 78);
        } else {
            // Parent width minus 20dp padding on each side and an 8dp gap between neighbours,
            // split evenly. Example at 3px per dp: width 1080, three items gives (1080 - 120 - 48)
            // / 3 = 304px.
            itemWidth = (parentWidth - DimenUtil.dp2px(AppContext.getContext(), 20) * 2
                    - (channelSize - 1) * DimenUtil.dp2px(AppContext.getContext(), 8))
                    /
                    channelSize;
        }
        params.width = itemWidth;
        DebugLog.log("itemWidth:" + itemWidth + ">>size:" + channelSize + "totalWidth:" + parentWidth);
        return params;
    }

    /**
     * Returns the pre-discount amount for the channel, and an empty string unless a positive
     * discount applies.
     */
    public static String getAmountText(
            ChannelItem channelItem,
            CouponInfo bestCoupon, int orderAmount, PayItem specialDiscount
    ) {
        float discount = calcDiscount(orderAmount, specialDiscount);
        if (discount <= 0) {
            return "";
        }
        if (channelItem == null) {
            return "";
        }
        if (channelItem.type == 32) {
            long couponAmount;
            if (bestCoupon != null) {
                couponAmount = bestCoupon.coinAmount;
            } else {
                // Same long-widened integer conversion as getPayAmountWithCoupon, but the discount
                // is not subtracted, so this is the coin price before the special discount.
                couponAmount = orderAmount * 1L * getCoinRate() / 100;
            }

            return AppContext.getContext().getString(
                    ResourceHelper.getStringId("mpg_pay_le_coin_amount"),
                    String.valueOf(couponAmount)
            );
        } else {
            // Non-coin channels show the raw order amount, not getPayAmount's discounted value.
            return NumberFormatter.formatAmount(orderAmount);
        }
    }

    /**
     * Throws on a null payItem, since it is dereferenced directly.
     */
    public static String getItemText(PayItem payItem) {
        return payItem.getDisplayText();
    }

    /**
     * Returns a new list in input order holding only the items whose supportsChannel accepts
     * channelType; a null input gives an empty list.
     */
    public static List<PayItem> filterByChannel(int channelType,
                                                List<PayItem> payItems) {
        List<PayItem> specials = new ArrayList<>();
        if (payItems != null) {
            for (PayItem payItem : payItems) {
                if (payItem.supportsChannel(channelType)) {
                    specials.add(payItem);
                }
            }
        }
        return specials;
    }

    public static List<ChannelItem> buildChannels(List<Integer> payChannels) {
        List<ChannelItem> channels = new ArrayList<>();
        if (payChannels != null) {
            int payChannelNum = payChannels.size();
            for (int i = 0; i < payChannelNum; i++) {
                ChannelItem channel = new ChannelItem();
                channel.type = payChannels.get(i);
                // Only the first channel in the input starts selected; createChannelView copies
                // this flag onto the view.
                channel.selected = i == 0;
                switch (channel.type) {
                    case 1:
                        channel.name = ResourceHelper.getString("mpg_alipay");
                        channel.iconRes =
                                ResourceHelper.getDrawableId("mpg_icon_pay_channel_ali");
                        channel.payIconRes =
                                ResourceHelper.getDrawableId("mpg_icon_pay_ali");
                        break;
                    case 2:
                        channel.name = ResourceHelper.getString("mpg_wxpay");
                        // WeChat payment is initialised as soon as a WeChat channel is built, once
                        // per WeChat entry in the list.
                        WxPayHelper.init(AppContext.getContext());
                        channel.iconRes =
                                ResourceHelper.getDrawableId("mpg_icon_pay_channel_wx");
                        channel.payIconRes =
                                ResourceHelper.getDrawableId("mpg_icon_pay_wx");
                        break;
                    case 32:
                        channel.name = ResourceHelper.getString("mpg_pay_le_coin");
                        channel.iconRes =
                                ResourceHelper.getDrawableId("mpg_icon_pay_channel_lecoin");
                        break;
                    case 16:
                        // The mock channel uses a fixed label and reuses the coin icon; like the
                        // coin channel it gets no payIconRes.
                        channel.name = "模拟支付";
                        channel.iconRes =
                                ResourceHelper.getDrawableId("mpg_icon_pay_channel_lecoin");
                        break;
                    // Unknown codes still produce a ChannelItem, with the type set but no name or
                    // icons, so callers should run filterSupported first.
                    default:
                        break;
                }

                channels.add(channel);
            }
        }
        return channels;
    }

    public static View createChannelView(
            Context context, ChannelItem channel
    ) {
        // Inflating with a null parent means the layout's own root layout params are not applied;
        // sizing comes from params such as createItemParams.
        View channelView = LayoutInflater.from(context).inflate(
                ResourceHelper.getLayout("mpg_item_pay_channel"), null
        );
        TextView tvName =
                channelView.findViewById(ResourceHelper.getViewId("tv_pay_name"));
        TextView tvDesc =
                channelView.findViewById(ResourceHelper.getViewId("tv_pay_desc"));

        tvName.setText(channel.name);
        tvName.setCompoundDrawablesWithIntrinsicBounds(
                0, channel.iconRes, 0, 0
        );

        InitResult.ConfigData configData =
                MixManager.getInstance().getInitResult().configData;
        // The description line appears only for the coin channel and only when the config has a
        // non-empty coin description.
        if (channel.type == 32 && configData != null &&
                !TextUtils.isEmpty(configData.coinDesc)) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(configData.coinDesc);
        } else {
            tvDesc.setVisibility(View.GONE);
        }
        // The ChannelItem is stored as the view tag so the view can be mapped back to its channel
        // later.
        channelView.setTag(channel);
        channelView.setSelected(channel.selected);
        return channelView;
    }

    public static String getDescText(
            ChannelItem payChannel,
            CouponInfo bestCoupon, int orderAmount, PayItem specialDiscount
    ) {
        //到账说明
        if (payChannel == null) {
            return "";
        }
        // Coin channel shows the coin amount after coupon and discount; the other channels show
        // the formatted cash amount from getPayAmount.
        if (payChannel.type == 32) {
            return AppContext.getContext().getString(
                    ResourceHelper.getStringId("mpg_pay_le_coin_amount"),
                    getPayAmountWithCoupon(
                            orderAmount, bestCoupon, specialDiscount
                    )
            );
        } else {
            return
                    NumberFormatter
                            .formatAmount(
                                    getPayAmount(orderAmount, specialDiscount)
                            );
        }
    }

    /**
     * Keeps only items of types 1 and 2, the two kinds calcDiscount knows how to price, in input
     * order; a null input gives an empty list.
     */
    public static List<PayItem> filterSelectable(List<PayItem> payItems) {
        List<PayItem> selectables = new ArrayList<>();
        if (payItems != null) {
            for (PayItem payItem : payItems) {
                if (payItem.type == 1 || payItem.type == 2) {
                    selectables.add(payItem);
                }
            }
        }
        return selectables;
    }

    // 类型 1 为直减金额，类型 2 为折扣（几折）
    public static float calcDiscount(int orderAmount, PayItem specialDiscount) {
        if (specialDiscount == null) {
            return 0f;
        }
        float discountAmount = 0f;
        // Type 1 subtracts a fixed cashAmount regardless of the order amount.
        if (specialDiscount.type == 1) {
            discountAmount = specialDiscount.cashAmount;
        } else if (specialDiscount.type == 2) {
            // A rate of 0 means no discount, not a 100% reduction. Example: order 500, rate 7
            // gives (10 - 7) * 0.1 * 500 = 150.
            if (specialDiscount.discountRate != 0) {
                discountAmount = (float) ((10 - specialDiscount.discountRate) * 0.1 * orderAmount);
            }
        }
        // Any other type gives a discount of 0.
        return discountAmount;
    }

    public static String getButtonText(
            ChannelItem channelItem,
            CouponInfo
                    bestCoupon, int orderAmount, PayItem specialDiscount
    ) {
        if (channelItem == null) {
            return "";
        }
        switch (channelItem.type) {
            case 1:
                return AppContext.getContext().getString(
                        ResourceHelper.getStringId("mpg_alipay_num"),
                        NumberFormatter.formatAmount(
                                getPayAmount(orderAmount, specialDiscount)
                        )
                );
            case 2:
                return AppContext.getContext().getString(
                        ResourceHelper.getStringId("mpg_wxpay_num"),
                        NumberFormatter.formatAmount(
                                getPayAmount(orderAmount, specialDiscount)
                        )
                );
            case 16:
                return AppContext.getContext().getString(
                        ResourceHelper.getStringId("mpg_simulate_num"),
                        NumberFormatter.formatAmount(
                                getPayAmount(orderAmount, specialDiscount)
                        )
                );
            case 32:
                long couponAmount =
                        getPayAmountWithCoupon(
                                orderAmount, bestCoupon, specialDiscount
                        );
                CoinConfig coinConfig =
                        CoinManager.getInstance().coinConfig;
                // A missing coin config counts as insufficient balance. Example: balance 500
                // against a coin price of 800 returns the recharge text instead of a pay text.
                if (coinConfig == null || coinConfig.balance < couponAmount) {
                    return AppContext.getContext().getString(
                            ResourceHelper.getStringId(
                                    "mpg_recharge_le_coin"
                            )
                    );
                } else {
                    // Shown only when the balance covers the coin price after coupon and discount.
                    return AppContext.getContext().getString(
                            ResourceHelper.getStringId(
                                    "mpg_le_coin_pay_num"
                            ),
                            String.valueOf(couponAmount)
                    );
                }
            // Unknown channel types get an empty button label.
            default:
                return "";
        }
    }

    // 过滤出支持的支付渠道
    public static List<Integer> filterSupported(List<Integer> payChannels) {
        List<Integer> result = new ArrayList<>();
        if (payChannels != null) {
            // Keeps input order and duplicates; null entries are dropped because SUPPORTED_TYPES
            // contains no null.
            for (Integer payChannel : payChannels) {
                if (SUPPORTED_TYPES.contains(payChannel)) {
                    result.add(payChannel);
                }
            }
        }
        return result;
    }

    public static int getButtonBackground(ChannelItem channelItem) {
        // Orange is the fallback for a null item and for every type other than 1 and 2, including
        // the coin and mock channels.
        int buttonBackgroundId =
                ResourceHelper.getDrawableId("mpg_selector_btn_round_rect_orange");
        if (channelItem != null) {
            switch (channelItem.type) {
                case 1:
                    buttonBackgroundId =
                            ResourceHelper.getDrawableId(
                                    "mpg_selector_btn_round_rect_blue"
                            );
                    break;
                case 2:
                    buttonBackgroundId =
                            ResourceHelper.getDrawableId(
                                    "mpg_selector_btn_round_rect_green"
                            );
                    break;
                default:
                    break;
            }
        }
        return buttonBackgroundId;
    }
}
