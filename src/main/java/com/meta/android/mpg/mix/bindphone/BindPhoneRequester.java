/*
 * Sends the bind and verify requests for the signed-in account. Each request carries the account's
 * uid, the phone and the code; bindPhone also adds modify and from. The presenter in place at send
 * time is captured, so the answer goes to that presenter even if a newer one is registered later.
 * On a successful bind, the phone is written into the stored account before the presenter is told.
 */
package com.meta.android.mpg.mix.bindphone;

import com.google.gson.JsonObject;
import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.store.AccountStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the bind-phone requests for the signed-in account. Each answer goes, on the main thread, to the
 * presenter of the dialog open when it was sent; a bound phone is kept in the account first.
 */
public class BindPhoneRequester {
    /**
     * Set by each BindPhonePresenter constructor, so only the most recently made presenter is
     * held; volatile makes the change visible to other threads.
     */
    private static volatile BindPhonePresenter presenter;

    static void setPresenter(BindPhonePresenter current) {
        presenter = current;
    }

    public static void bindPhone(boolean isModify, final String phone, String code, String from) {
        Map<String, String> params = params(phone, code);
        // Sent as the text "true" or "false".
        params.put("modify", String.valueOf(isModify));
        params.put("from", from);
        // Captured now rather than read when the answer arrives.
        final BindPhonePresenter target = presenter;
        ConfigLoader.post(ConfigProvider.getInstance().getBindPhoneUrl(), params, JsonObject.class, new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // Updated before the presenter is told, so the dialog sees the new phone in the
                // account.
                AccountStore.getInstance().getAccountInfo().phone = phone;
                target.onBindSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                target.onFailure(message);
            }
        });
    }

    public static void verifyOldPhone(String phone, String code) {
        final BindPhonePresenter target = presenter;
        ConfigLoader.post(ConfigProvider.getInstance().getVerifyPhoneUrl(), params(phone, code), JsonObject.class, new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                target.onOldPhoneVerified();
            }

            @Override
            public void onFailure(int code, String message) {
                target.onFailure(message);
            }
        });
    }

    private static Map<String, String> params(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        // The uid is read at the time of each request, so it follows whichever account is signed
        // in.
        params.put("uid", AccountStore.getInstance().getAccountInfo().uid);
        params.put("phone", phone);
        params.put("code", code);
        return params;
    }
}
