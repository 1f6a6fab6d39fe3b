package com.meta.android.mpg.mix.config;

import com.meta.android.mpg.mix.model.H5ConfigItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The H5 services by id; a later item replaces an earlier one with the same id.
 */
public class ServiceList {
    private final Map<Integer, H5ConfigItem> services = new ConcurrentHashMap<>();

    public void addAll(List<H5ConfigItem> list) {
        for (H5ConfigItem item : list) {
            services.put(item.id, item);
        }
    }

    /**
     * Null when no service has this id.
     */
    public H5ConfigItem getService(int id) {
        return services.get(id);
    }

    public void clear() {
        services.clear();
    }
}
