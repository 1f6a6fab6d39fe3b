package com.meta.android.mpg.mix.model;

/**
 * What a welfare activity gives. Amounts are in cents.
 */
public class Award {
    /** 1: a fixed amount off (couponDeductionAmount); otherwise a rate (couponDiscount, 8.5 for 8.5折). */
    public int couponType;
    public int couponDeductionAmount;
    public float couponDiscount;
    /** The least spending the coupon needs; 0 or less for none. */
    public int couponLimitAmount;
    /** When the taken coupon stops being valid (epoch milliseconds); -1 for never. */
    public long effEndTime;
    public String brieflyDescOne;
    public String brieflyDescTwo;
    public String iconUrl;
    /** No limit on how many may be taken; otherwise leftLimit of totalLimit are left. */
    public boolean unLimited;
    public int leftLimit;
    public int totalLimit;
}
