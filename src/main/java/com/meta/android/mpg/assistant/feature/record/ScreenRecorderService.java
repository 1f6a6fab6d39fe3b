/*
 * Runs screen capture from a foreground service. start() packs the result code and data Intent of
 * a capture permission request into the start intent. onStartCommand creates a low-importance
 * notification channel and promotes the service to foreground with that notification. Only after
 * that does it pass the grant to ScreenRecorder. The service cannot be bound and is not sticky.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * Records in the foreground (from O): it shows its notification, then hands the capture grant to the recorder.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class ScreenRecorderService extends Service {
    private static final String CHANNEL_ID = "mpg_screen_record";
    private static final int NOTIFICATION_ID = 1011;

    static void start(Context context, int resultCode, Intent data) {
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("data", data);
        // startForegroundService obliges the service to call startForeground shortly after it
        // starts, which onStartCommand does before any other work.
        context.startForegroundService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every start; creating a channel with an id that already exists does not add
        // a second channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                ResourceHelper.getString("mpg_record_channel"), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(ResourceHelper.getString("mpg_record_notification"))
                .setSmallIcon(android.R.drawable.presence_video_online)
                .build();
        // From Q a projection needs a foreground service of the media projection type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        // The extras are read back under the same keys start() wrote; a missing resultCode reads
        // as 0.
        ScreenRecorder.getInstance().onActivityResult(1011, intent.getIntExtra("resultCode", 0),
                (Intent) intent.getParcelableExtra("data"));
        // If the process is killed, the system does not recreate the service, so it is never
        // restarted without the grant in its intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start().
        return null;
    }
}
