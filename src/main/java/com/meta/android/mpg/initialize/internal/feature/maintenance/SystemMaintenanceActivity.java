/*
 * Shows the maintenance layout, found by name. start() can be called with any Context because it
 * opens the screen in a new task.
 */
package com.meta.android.mpg.initialize.internal.feature.maintenance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * Tells the player that the platform is under maintenance.
 */
public class SystemMaintenanceActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SystemMaintenanceActivity.class);
        // Without this flag, starting an Activity from a non-Activity context such as the
        // application context throws an AndroidRuntimeException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout("mpg_activity_system_maintenance"));
    }
}
