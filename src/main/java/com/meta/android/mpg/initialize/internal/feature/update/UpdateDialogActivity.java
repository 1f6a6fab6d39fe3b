package com.meta.android.mpg.initialize.internal.feature.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.init.UpdateDialogCallback;

/**
 * Tells the player that an update is required; closing it lets start-up go on.
 */
public class UpdateDialogActivity extends Activity {
    private static UpdateDialogCallback pendingCallback;

    public static void start(Context context, UpdateDialogCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout("mpg_activity_update_dialog"));
    }

    /**
     * The button's android:onClick.
     */
    public void onCloseClick(View view) {
        finish();
    }

    /**
     * However the dialog closes (its button, back, a touch outside), start-up goes on.
     */
    @Override
    public void finish() {
        super.finish();
        UpdateDialogCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onDialogClosed();
        }
    }
}
