package com.meta.android.mpg.mix.paychannel;

import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.model.PayItem;
import com.meta.android.mpg.mix.model.ResultCallback;

import java.util.List;

/**
 * Loads the discount items from the platform; the callback runs on the main thread.
 */
public class ChannelRepository {

    public void loadChannels(ResultCallback<List<PayItem>> callback) {
        ConfigLoader.post(ConfigProvider.getInstance().getPayItemsUrl(), null,
                new TypeToken<List<PayItem>>() {
                }.getType(), callback);
    }
}
