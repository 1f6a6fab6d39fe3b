/*
 * Sends three payment events through EventSender: pay_order, pay_success and pay_fail. Every event
 * carries payType, orderNo, price and channelCode, built by props(), and the success and failure
 * reports add their own fields. The coin overloads build their base through coinProps, which fixes
 * payType to "32" and adds the balance and the coin amount charged.
 */
package com.meta.android.mpg.mix.payapi;

import com.meta.android.mpg.mix.analyticssender.EventSender;
import com.meta.android.mpg.mix.entity.CoinConfig;
import com.meta.android.mpg.mix.entity.OrderInfo;
import com.meta.android.mpg.mix.model.PayItem;
import com.meta.android.mpg.mix.paychannel.PayChannelHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the steps of a payment: the order (pay_order), success (pay_success) and failure (pay_fail).
 */
public class PayReporter {

    /** An order is being created. */
    public static void report(String payType, String orderNo, String price, String channelCode) {
        // Sends only the four base fields, with the values as the caller gives them.
        EventSender.getInstance().send("pay_order", props(payType, orderNo, price, channelCode));
    }

    /** A payment through a channel succeeded. */
    public static void report(String payType, String orderNo, String price, String channelCode, int discount,
                              int count) {
        // Adds the discount and the attempt count to the base fields.
        Map<String, Object> props = props(payType, orderNo, price, channelCode);
        props.put("discount", discount);
        props.put("count", count);
        EventSender.getInstance().send("pay_success", props);
    }

    /** A payment through a channel failed. */
    public static void report(String payType, String orderNo, String price, String channelCode, int discount,
                              int code, String msg, int count) {
        // Adds the discount, the failure code and message, and the count. The message goes under
        // the key "message".
        Map<String, Object> props = props(payType, orderNo, price, channelCode);
        props.put("discount", discount);
        props.put("code", code);
        props.put("message", msg);
        props.put("count", count);
        EventSender.getInstance().send("pay_fail", props);
    }

    /** A coin payment succeeded. */
    public static void report(String orderNo, int price, CoinConfig coinConfig, OrderInfo orderInfo, PayItem item) {
        // Coin success sends the same fields as coinProps, with nothing added.
        EventSender.getInstance().send("pay_success", coinProps(orderNo, price, coinConfig, orderInfo, item));
    }

    /** A coin payment failed. */
    public static void report(String orderNo, int price, CoinConfig coinConfig, OrderInfo orderInfo, PayItem item,
                              String msg) {
        // The coin failure report adds only the message, with no code or count, unlike the channel
        // failure report.
        Map<String, Object> props = coinProps(orderNo, price, coinConfig, orderInfo, item);
        props.put("message", msg);
        EventSender.getInstance().send("pay_fail", props);
    }

    /**
     * A new HashMap is built for each call, so callers may add their own keys to it without
     * touching other events.
     */
    private static Map<String, Object> props(String payType, String orderNo, String price, String channelCode) {
        Map<String, Object> props = new HashMap<>();
        props.put("payType", payType);
        props.put("orderNo", orderNo);
        props.put("price", price);
        props.put("channelCode", channelCode);
        return props;
    }

    private static Map<String, Object> coinProps(String orderNo, int price, CoinConfig coinConfig,
                                                 OrderInfo orderInfo, PayItem item) {
        // Coin events always report payType "32" and the price as a string. A null item reports an
        // empty channelCode.
        Map<String, Object> props = props("32", orderNo, String.valueOf(price), item == null ? "" : item.channelCode);
        // A missing coin config reports a balance of 0.
        props.put("balance", coinConfig == null ? 0 : coinConfig.balance);
        // The coin amount is worked out the same way as the amount createOrder charges for type
        // 32, from the price, the best coupon (null if there is no order info) and the item.
        props.put("coin", PayChannelHelper.getPayAmountWithCoupon(price,
                orderInfo == null ? null : orderInfo.bestCoupon, item));
        return props;
    }
}
