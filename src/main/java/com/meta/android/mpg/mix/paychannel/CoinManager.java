package com.meta.android.mpg.mix.paychannel;

import com.meta.android.mpg.mix.entity.CoinConfig;

/**
 * Holds the player's coin balance as last loaded (null before the first load).
 */
public class CoinManager {
    public volatile CoinConfig coinConfig;

    private CoinManager() {
    }

    public static CoinManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final CoinManager INSTANCE = new CoinManager();
    }
}
