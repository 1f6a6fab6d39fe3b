/*
 * Fetches the H5 service list from its own url with ConfigLoader's envelope handling; the
 * TypeToken keeps the full List<H5ConfigItem> type, so the data converts to H5ConfigItem elements.
 */
package com.meta.android.mpg.mix.loader;

import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.model.H5ConfigItem;
import com.meta.android.mpg.mix.model.ResultCallback;

import java.util.List;

/**
 * Loads the H5 service list, like ConfigLoader.
 */
public class H5ConfigLoader {

    public void load(ResultCallback<List<H5ConfigItem>> callback) {
        ConfigLoader.post(ConfigProvider.getInstance().getH5ConfigUrl(), new TypeToken<List<H5ConfigItem>>() {
        }.getType(), callback);
    }
}
