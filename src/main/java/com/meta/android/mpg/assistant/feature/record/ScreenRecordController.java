/*
 * Gates screen recording on API level and forwards it to the ScreenRecorder singleton; below
 * Lollipop every method does nothing or returns false. Start, stop and state queries go straight
 * to the recorder. The consent result passed to onActivityResult goes to ScreenRecorderService on
 * Android O and later, and back to the recorder on older versions.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.DebugLog;

public class ScreenRecordController {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 1011 is the request code ScreenRecorder uses to launch the screen-capture consent
        // intent, so other results are ignored, and a denied consent returns without starting
        // anything.
        if (requestCode == 1011) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //后台录制
                ScreenRecorderService.start(AppContext.getContext(), resultCode, data);
            } else {
                ScreenRecorder.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    public static void startRecord(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScreenRecorder.getInstance().startRecord(activity);
        }
    }

    public static boolean hasMediaProjection() {
        // True only while the recorder holds a projection, that is, consent was granted and the
        // projection has not stopped since.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ScreenRecorder.getInstance().getMediaProjection() != null;
    }

    public static void stopRecord() {
        // Stopping is skipped when nothing is recording, so repeated calls do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ScreenRecorder.getInstance().isRecording()) {
            ScreenRecorder.getInstance().stopRecording();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DebugLog.log("onActivityResult");
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    public static boolean isRecording() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ScreenRecorder.getInstance().isRecording();
    }


}
