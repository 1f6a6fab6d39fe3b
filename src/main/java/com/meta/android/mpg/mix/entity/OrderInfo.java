package com.meta.android.mpg.mix.entity;

import com.meta.android.mpg.mix.lecoin.CouponInfo;

/**
 * The coin side of a payment, as the balance request answers it: the balance and the best coupon, if any.
 */
public class OrderInfo {
    public CoinConfig coinConfig;
    public CouponInfo bestCoupon;
}
