package com.meta.android.mpg.mix.model;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.NumberFormatter;

import java.util.List;

/**
 * A discount item: type 1 takes cashAmount (cents) off, type 2 charges discountRate tenths of the price.
 * payChannels lists the channel types it applies to; none listed means all.
 */
public class PayItem {
    public int type;
    public float cashAmount;
    public int discountRate;
    public String channelCode;
    public List<Integer> payChannels;

    public boolean supportsChannel(int channelType) {
        return payChannels == null || payChannels.contains(channelType);
    }

    /** Whether this item is the one to select for the channel type. */
    public boolean matches(int channelType) {
        return supportsChannel(channelType);
    }

    public String getDisplayText() {
        if (type == 1) {
            return AppContext.getContext().getString(ResourceHelper.getStringId("mpg_discount_cash"),
                    NumberFormatter.formatAmount((int) cashAmount));
        }
        return AppContext.getContext().getString(ResourceHelper.getStringId("mpg_discount_rate"), discountRate);
    }
}
