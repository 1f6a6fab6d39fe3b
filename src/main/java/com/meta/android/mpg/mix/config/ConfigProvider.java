/*
 * Builds each platform URL by joining a fixed path onto the server base. The base is read from the
 * string resources on every call, so no URL is cached. The singleton holds no state of its own.
 */
package com.meta.android.mpg.mix.config;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * The platform's URLs, all under one server setting (the string resource mpg_server_url).
 */
public class ConfigProvider {

    private ConfigProvider() {
    }

    public static ConfigProvider getInstance() {
        return Holder.INSTANCE;
    }

    private String url(String path) {
        // If the mpg_server_url resource is missing, getString throws Resources.NotFoundException.
        String base = ResourceHelper.getString("mpg_server_url");
        // A slash is added only when missing: a base of "api" and a base of "api/" both give
        // "api/sdk/config" for getConfigUrl.
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    public String getConfigUrl() {
        return url("sdk/config");
    }

    public String getH5ConfigUrl() {
        return url("sdk/h5config");
    }

    public String getLogUrl() {
        return url("sdk/log");
    }

    public String getLoginUrl() {
        return url("account/login");
    }

    public String getSendCodeUrl() {
        return url("account/sendCode");
    }

    public String getBindPhoneUrl() {
        return url("account/bindPhone");
    }

    public String getVerifyPhoneUrl() {
        return url("account/verifyPhone");
    }

    public String getPayItemsUrl() {
        return url("pay/items");
    }

    public String getCreateOrderUrl() {
        return url("pay/order");
    }

    public String getOrderStateUrl() {
        return url("pay/state");
    }

    public String getCoinBalanceUrl() {
        return url("pay/balance");
    }

    public String getWelfareListUrl() {
        return url("welfare/list");
    }

    public String getWelfareClaimUrl() {
        return url("welfare/claim");
    }

    public String getSvipInfoUrl() {
        return url("vip/info");
    }

    private static class Holder {
        private static final ConfigProvider INSTANCE = new ConfigProvider();
    }
}
