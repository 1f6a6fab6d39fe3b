package com.meta.android.mpg.mix.entity;

/**
 * The player's coin balance.
 */
public class CoinConfig {
    public long balance;
}
