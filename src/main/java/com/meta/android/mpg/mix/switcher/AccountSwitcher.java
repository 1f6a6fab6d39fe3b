/*
 * Signs in on the platform through one shared instance. One answer is read twice, as a GameSession
 * and as an AccountInfo, and both stores are updated before the callback runs, so code the
 * callback calls already sees the new session and account. A failed sign-in changes neither store.
 */
package com.meta.android.mpg.mix.switcher;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.meta.android.mpg.mix.account.AccountInfo;
import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.device.JsonUtil;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.login.LoginCallback;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.session.GameSession;
import com.meta.android.mpg.mix.session.GameSessionManager;
import com.meta.android.mpg.mix.store.AccountStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in on the platform. The answer becomes the current session (GameSessionManager) and the account
 * (AccountStore) before the callback hears of it.
 */
public class AccountSwitcher {

    private AccountSwitcher() {
    }

    public static AccountSwitcher getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * type and flag go to the platform as the sign-in's type and flag; a null callback is allowed.
     */
    public void switchAccount(Activity activity, int type, boolean flag, final LoginCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Both values are sent as strings, for example type 2 and flag true as "2" and "true".
        params.put("type", String.valueOf(type));
        params.put("flag", String.valueOf(flag));
        ConfigLoader.post(ConfigProvider.getInstance().getLoginUrl(), params, JsonObject.class, new ResultCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // The same JSON gives both objects, so the session's loginStatus, gameId and
                // menuItems and the account's fields come from one answer.
                AccountInfo account = JsonUtil.fromJson(data.toString(), AccountInfo.class);
                // The session is replaced first, then the account, and both before the callback.
                GameSessionManager.getInstance().setCurrentSession(JsonUtil.<GameSession>fromJson(data.toString(), GameSession.class));
                AccountStore.getInstance().setAccountInfo(account);
                if (callback != null) {
                    callback.onLoginSuccess(account);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure both stores keep their earlier values, and the callback hears the
                // platform's code and message.
                if (callback != null) {
                    callback.onLoginFailed(code, message);
                }
            }
        });
    }

    private static class Holder {
        private static final AccountSwitcher INSTANCE = new AccountSwitcher();
    }
}
