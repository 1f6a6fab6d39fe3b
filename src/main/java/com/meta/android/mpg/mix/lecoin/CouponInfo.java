package com.meta.android.mpg.mix.lecoin;

/**
 * A coupon: the coins the order costs with it.
 */
public class CouponInfo {
    public int coinAmount;
}
