package com.meta.android.mpg.mix.bindphone;

/**
 * What the bind-phone presenter tells its dialog.
 */
public interface BindPhoneView {
    void onBindSuccess();

    void onOldPhoneVerified();

    void showToast(String message);
}
