/*
 * Drives ScreenRecordController through a full cycle under Robolectric. Starting asks for screen
 * capture with request code 1011, and a cancelled answer starts nothing. A granted answer starts
 * ScreenRecorderService in the foreground, fires event 2001 once and adds a virtual display.
 * Stopping keeps the projection for reuse. Stopping that projection from outside ends both the
 * recording and the projection.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;

import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.event.EventCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
    @Config(qualifiers = "w360dp-h780dp-port-xxhdpi")
    public void recordsOnlyWhenAllowedAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        final int[] startEvents = new int[1];
        // Counts code-2001 events; one should arrive when recording begins.
        EventCenter.getInstance().register(2001, event -> startEvents[0]++);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenRecordController.startRecord(activity);
        // The capture request goes out with code 1011, which the later onActivityResult calls pass
        // back.
        assertEquals(1011, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        ScreenRecordController.onActivityResult(1011, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ScreenRecordController.isRecording() || ScreenRecordController.hasMediaProjection());

        ScreenRecordController.onActivityResult(1011, Activity.RESULT_OK, ScreenCaptureGrant.grant());
        // Feeds the started intent to a real service instance, so its onStartCommand runs and
        // posts the foreground notification.
        ScreenRecorderService service = Robolectric.buildService(ScreenRecorderService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(ScreenRecordController.isRecording());
        assertEquals(1, startEvents[0]);
        // A 1080x2340 portrait screen is recorded at the profile's 720 wide, in the screen's aspect.
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        Point size = new Point();
        displays.getDisplays()[1].getRealSize(size);
        // At xxhdpi (3x), 360dp by 780dp is 1080x2340 pixels. Scaling by 720/1080 keeps the
        // aspect: 2340 × 2/3 = 1560.
        assertEquals(new Point(720, 1560), size);

        ScreenRecordController.stopRecord();
        assertFalse(ScreenRecordController.isRecording());
        assertTrue(ScreenRecordController.hasMediaProjection());
        // Only the default display is left, so stopping released the virtual display.
        assertEquals(1, displays.getDisplays().length);

        // Recording again reuses the projection; the system ending it ends the recording too.
        ScreenRecordController.startRecord(activity);
        // Gives the restart half a second of main-looper time to bring the recording up.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(ScreenRecordController.isRecording());
        // Stops the projection from outside the controller; idling the looper lets its stop
        // callback run.
        ScreenRecorder.getInstance().getMediaProjection().stop();
        ShadowLooper.idleMainLooper();
        assertFalse(ScreenRecordController.isRecording() || ScreenRecordController.hasMediaProjection());
    }
}
