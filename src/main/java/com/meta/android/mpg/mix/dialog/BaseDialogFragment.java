/*
 * Passes the dialog's dismissal on to one optional Callback after the framework's own handling.
 */
package com.meta.android.mpg.mix.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;

/**
 * A dialog fragment that tells its callback when it closes.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Holds one callback only: setCallback replaces any earlier one, and null turns the notice
     * off.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss();
        }
    }

    public interface Callback {
        void onDismiss();
    }
}
