package com.meta.android.mpg.mix.init;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.initialize.internal.feature.maintenance.SystemMaintenanceActivity;
import com.meta.android.mpg.initialize.internal.feature.update.UpdateDialogActivity;
import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.env.EnvDetector;
import com.meta.android.mpg.mix.manager.MixManager;
import com.meta.android.mpg.mix.model.InitResult;
import com.meta.android.mpg.mix.model.ResultCallback;
import com.meta.android.mpg.mix.model.UpdateInfo;

class InitResponseHandler implements ResultCallback<InitResult> {

    final InitManager manager;
    final InitCallback initCallback;

    InitResponseHandler(InitManager manager, InitCallback initCallback) {
        this.manager = manager;
        this.initCallback = initCallback;
    }

    @Override
    public void onFailure(int code, String message) {
        // Cached services are cleared before the caller hears of the failure. The callback may be
        // null, but the failure is tracked either way.
        manager.clearCache();
        if (initCallback != null) {
            initCallback.onInitializeFail(code, message);
        }
        InitTracker.reportFailure(String.valueOf(code), message);
    }

    /**
     * Handle maintenance, H5 config, and completion callback.
     *
     * @param result the initialization result
     */
    public void handleInitResult(InitResult result) {
        // A failed result means maintenance. The callback then gets neither success nor failure,
        // and initialized stays false.
        if (result.success) {
            MixManager.getInstance().setInitResult(result);
            // Update H5 configuration
            manager.loadH5Config();
            // H5 config loading starts before initialized is set and before the callback fires.
            manager.initialized.set(true);

            // Initialization succeeded
            if (initCallback != null) {
                initCallback.onInitializeSuccess();
            }
            InitTracker.reportSuccess();
        } else {
            // Report maintenance
            InitTracker.reportMaintenance();
            // On maintenance, open the system maintenance screen
            SystemMaintenanceActivity.start(AppContext.getContext());
        }
    }

    /**
     * Handle update if required, then handle the remaining init result flow.
     *
     * @param result the initialization result
     */
    public void checkUpdate(InitResult result) {
        // Check update result
        if (!EnvDetector.getInstance().isSandbox()) {
            // Update info is only looked at outside the sandbox.
            UpdateInfo updateInfo = result.updateInfo;
            // A required update marks init done and reports success at once. handleInitResult is
            // not called here; this handler and the result go to UpdateDialogCallback instead.
            if (updateInfo != null && updateInfo.isUpdateRequired()) {
                manager.initialized.set(true);

                InitTracker.reportSuccess();
                // On update, open a system update dialog
                UpdateDialogActivity.start(AppContext.getContext(), new UpdateDialogCallback(this, result));
                return;
            }
        }

        handleInitResult(result);
    }

    @Override
    public void onSuccess(InitResult result) {
        checkUpdate(result);
    }
}
