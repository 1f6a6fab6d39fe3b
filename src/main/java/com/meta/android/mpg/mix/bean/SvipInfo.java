package com.meta.android.mpg.mix.bean;

/**
 * The player's VIP standing as the platform answers it: level 0 is none.
 */
public class SvipInfo {
    public int level;
}
