package com.meta.android.mpg.mix.init;

import com.meta.android.mpg.mix.model.InitResult;

/**
 * When the update dialog is closed, start-up goes on with the result it held back.
 */
public class UpdateDialogCallback {
    private final InitResponseHandler handler;
    private final InitResult result;

    UpdateDialogCallback(InitResponseHandler handler, InitResult result) {
        this.handler = handler;
        this.result = result;
    }

    public void onDialogClosed() {
        handler.handleInitResult(result);
    }
}
