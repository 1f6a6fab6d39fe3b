/*
 * Supplies the map that ExtraParamsManager hands out once a provider is set.
 */
package com.meta.android.mpg.mix.common;

import java.util.Map;

public interface ExtraParamsProvider {
    Map<String, String> getExtraParams();
}
