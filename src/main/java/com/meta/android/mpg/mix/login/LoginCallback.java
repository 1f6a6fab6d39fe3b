package com.meta.android.mpg.mix.login;

import com.meta.android.mpg.mix.account.AccountInfo;

/**
 * The outcome of a sign-in, on the main thread.
 */
public interface LoginCallback {
    void onLoginSuccess(AccountInfo account);

    void onLoginFailed(int code, String message);
}
