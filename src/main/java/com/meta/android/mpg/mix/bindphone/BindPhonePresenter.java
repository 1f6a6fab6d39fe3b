package com.meta.android.mpg.mix.bindphone;

import com.meta.android.mpg.foundation.mvp.BasePresenter;

/**
 * Receives BindPhoneRequester's answers for the dialog that it was made for, and tells that dialog.
 */
public class BindPhonePresenter extends BasePresenter<BindPhoneView> {

    public BindPhonePresenter(BindPhoneView view) {
        super(view);
        BindPhoneRequester.setPresenter(this);
    }

    void onBindSuccess() {
        view.onBindSuccess();
    }

    void onOldPhoneVerified() {
        view.onOldPhoneVerified();
    }

    void onFailure(String message) {
        view.showToast(message);
    }
}
