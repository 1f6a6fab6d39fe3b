package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.app.Application;

import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.event.EventCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.ScreenCaptureGrant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordControllerTest {

    @Test
    public void recordsOnlyWhenAllowedAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        final int[] startEvents = new int[1];
        EventCenter.getInstance().register(2001, event -> startEvents[0]++);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenRecordController.startRecord(activity);
        assertEquals(1011, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        ScreenRecordController.onActivityResult(1011, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ScreenRecordController.isRecording() || ScreenRecordController.hasMediaProjection());

        ScreenRecordController.onActivityResult(1011, Activity.RESULT_OK, ScreenCaptureGrant.grant());
        ScreenRecorderService service = Robolectric.buildService(ScreenRecorderService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(ScreenRecordController.isRecording());
        assertEquals(1, startEvents[0]);

        ScreenRecordController.stopRecord();
        assertFalse(ScreenRecordController.isRecording());
        assertTrue(ScreenRecordController.hasMediaProjection());
    }
}
