/*
 * Asks the platform for VIP info for the uid in AccountStore. A good answer clears the stored
 * refresh flag and then goes to the caller, while a failure is passed on unchanged.
 */
package com.meta.android.mpg.mix.svip;

import com.meta.android.mpg.mix.bean.SvipInfo;
import com.meta.android.mpg.mix.config.ConfigProvider;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.SpUtils;
import com.meta.android.mpg.mix.loader.ConfigLoader;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.store.AccountStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the platform for the signed-in player's VIP info; a good answer clears the stored refresh flag (key_need_refresh_svip).
 */
public class SvipManager {

    private SvipManager() {
    }

    public static SvipManager getInstance() {
        return Holder.INSTANCE;
    }

    public void queryInfo(final ResultCallback<SvipInfo> callback) {
        Map<String, String> params = new HashMap<>();
        // The uid is read at call time, so a call before any sign-in sends the blank account's
        // uid.
        params.put("uid", AccountStore.getInstance().getAccountInfo().uid);
        ConfigLoader.post(ConfigProvider.getInstance().getSvipInfoUrl(), params, SvipInfo.class,
                new ResultCallback<SvipInfo>() {
                    @Override
                    public void onSuccess(SvipInfo svipInfo) {
                        // The flag is cleared before the caller hears of the answer. A failure
                        // leaves it as it was.
                        SpUtils.put(AppContext.getContext(), "key_need_refresh_svip", false);
                        callback.onSuccess(svipInfo);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Passes the code and message through unchanged.
                        callback.onFailure(code, message);
                    }
                });
    }

    private static class Holder {
        private static final SvipManager INSTANCE = new SvipManager();
    }
}
