/*
 * Records the screen to an MP4 file through MediaProjection, a VirtualDisplay and MediaRecorder,
 * all held by one lazily created singleton. startRecord saves the activity and projection manager,
 * then either asks for capture consent or, if a projection is already held, starts after 500 ms.
 * The consent result arrives through onActivityResult, which gets the projection and starts.
 * startRecording prepares a recorder, mirrors the screen onto its surface and starts it. Stopping,
 * by stopRecording or by the projection ending, releases display and recorder and schedules a
 * media scan of the file.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.WindowManager;

import com.meta.android.mpg.mix.device.AppContext;
import com.meta.android.mpg.mix.device.DebugLog;
import com.meta.android.mpg.mix.device.DimenUtil;
import com.meta.android.mpg.mix.device.MainThreadUtils;
import com.meta.android.mpg.mix.device.RecordStorage;
import com.meta.android.mpg.mix.event.EventCenter;
import com.meta.android.mpg.mix.device.ErrorReporter;
import com.meta.android.mpg.mix.report.EventReporter;

import java.io.File;
import java.io.IOException;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class ScreenRecorder {

    /**
     * Set only after MediaRecorder.start succeeds; cleared on every stop path, and checked by
     * startRecord to refuse a second start.
     */
    private boolean recording = false;

    private MediaProjectionManager projectionManager;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    /**
     * Kept after stopRecording, so the next startRecord skips the consent dialog; only the
     * projection callback's onStop clears it.
     */
    private MediaProjection mediaProjection;

    /**
     * Path of the current output file, rebuilt for each recorder, read by the delayed media scan,
     * and cleared when a failed recording's file is deleted.
     */
    private String recordFilePath;
    private Activity activity;
    private MediaScannerConnection mediaScanner;
    /**
     * These defaults are replaced by initScreenInfo before any recording; width and height appear
     * only in a log line, while density is passed to the virtual display.
     */
    private int screenWidth = 720;
    private int screenHeight = 1080;
    private int screenDensity = 1;
    /**
     * Encoded video size chosen in createMediaRecorder and reused by createVirtualDisplay, so the
     * mirrored display matches the recorder's surface.
     */
    private int videoWidth;
    private int videoHeight;

    private ScreenRecorder() {

    }


    /**
     * Sources and output format are set before encoders and sizes, the order MediaRecorder
     * requires.
     */
    private MediaRecorder createMediaRecorder() {
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Fallback settings used when no 720p camcorder profile can be read; on success the try
        // block replaces every one of them with the profile's values.
        int videoFrameRate = 30;
        int videoFrameWidth = 1280;
        int videoFrameHeight = 720;
        int videoBitRate = 14000000;
        int audioBitRate = 156000;
        int audioChannels = 1;
        int audioSampleRate = 48000;
        try {
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            videoFrameRate = profile.videoFrameRate;
            videoBitRate = profile.videoBitRate;
            audioBitRate = profile.audioBitRate;
            audioChannels = profile.audioChannels;
            audioSampleRate = profile.audioSampleRate;
            videoFrameWidth = profile.videoFrameWidth;
            videoFrameHeight = profile.videoFrameHeight;
            DebugLog.log("录屏=videoFrameRate=%d, videoBitRate = %d,audioBitRate=%d,audioChannels=%d,audioSampleRate=%d",
                    profile.videoFrameRate, profile.videoBitRate, profile.audioBitRate, profile.audioChannels, profile.audioSampleRate);
        } catch (Exception e) {
            DebugLog.logError(e, "get CamcorderProfile error.");
        }
        mediaRecorder.setVideoFrameRate(videoFrameRate);
        // Only a fifth of the chosen video bitrate is used; with the fallback 14000000 that gives
        // 2800000.
        mediaRecorder.setVideoEncodingBitRate(videoBitRate / 5);
        mediaRecorder.setAudioEncodingBitRate(audioBitRate);
        mediaRecorder.setAudioChannels(audioChannels);
        mediaRecorder.setAudioSamplingRate(audioSampleRate);
        // The rotation is read only for logging; orientation below comes from
        // DimenUtil.isLandscape.
        if (activity != null) {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            DebugLog.log("录屏=rotation=" + rotation);
        }
        recordFilePath = RecordStorage.getRecordDir() + File.separator + System.currentTimeMillis() + ".mp4";
        DebugLog.log("录屏mRecordFilePath=%s", recordFilePath);
        mediaRecorder.setOutputFile(recordFilePath);
        int vWidth = videoFrameWidth;
        int vHeight = videoFrameHeight;
        // The profile size is landscape-shaped, so in portrait its sides are swapped, for example
        // 1280x720 becomes 720x1280.
        if (!DimenUtil.isLandscape(activity)) {
            int tmpWidth = vWidth;
            vWidth = vHeight;
            vHeight = tmpWidth;
        }
        // 获取屏幕尺寸
        int width = DimenUtil.getScreenWidth(activity);
        int height = DimenUtil.getScreenHeight(activity);
        // If the screen is larger than the profile on either side, the video keeps the screen's
        // aspect ratio: landscape fixes the height, portrait fixes the width. For example, a
        // portrait screen of 1080x2340 with 720x1280 gives 720 by 720*2340/1080 = 1560. Otherwise
        // the screen size is used unchanged.
        if (vWidth < width || vHeight < height) {
            if (DimenUtil.isLandscape(activity)) {
                videoWidth = width * vHeight / height;
                videoHeight = vHeight;
            } else {
                videoWidth = vWidth;
                videoHeight = vWidth * height / width;
            }
        } else {
            videoWidth = width;
            videoHeight = height;
        }
        // 宽高调整为偶数
        if (videoWidth % 2 != 0) {
            videoWidth += 1;
        }
        if (videoHeight % 2 != 0) {
            videoHeight += 1;
        }
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        DebugLog.log(String.format("录屏mProfile.nowWidth = %d, nowHeight = %d, width=%d, height=%d", videoWidth, videoHeight, screenWidth, screenHeight));
        // A prepare failure is only printed and the recorder is still returned, so any exception
        // from the later start lands in startRecording's catch.
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaRecorder;
    }

    public static ScreenRecorder getInstance() {

        return ScreenRecorder.SingletonHolder.INSTANCE;
    }

    /**
     * The holder defers creating the single instance until the first getInstance call, and JVM
     * class initialization runs that creation once, even across threads.
     */
    private static class SingletonHolder {
        private static final ScreenRecorder INSTANCE = new ScreenRecorder();
    }

    /**
     * Runs when the projection ends, through stopProjection or the system. It frees display and
     * recorder and scans the file only if a recording was still active. It then unregisters itself
     * and drops the projection, so the next startRecord asks for consent again.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {

        @Override
        public void onStop() {
            DebugLog.log("MediaProjection.callback 'stop' method is called.");
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    if (recording) {
                        scheduleMediaScan();
                    }
                }
            } catch (Exception e) {
                // The recorder is released even when stop fails; unlike stopRecording, the file is
                // not deleted here.
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                DebugLog.logError(e, "mediaRecorder  stop error.");
            }
            recording = false;
            if (mediaProjection != null) {
                mediaProjection.unregisterCallback(this);
                mediaProjection = null;
            }
        }
    };

    /**
     * The scan starts in onMediaScannerConnected using recordFilePath as it is at that moment, and
     * the connection is closed once the scan completes.
     */
    private void scanRecordFile() {
        mediaScanner = new MediaScannerConnection(AppContext.getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                if (recordFilePath != null) {
                    DebugLog.log("onMediaScannerConnected: 连接成功" + new File(recordFilePath).exists());
                    mediaScanner.scanFile(recordFilePath, "video/*");
                }
            }

            @Override
            public void onScanCompleted(String s, Uri uri) {
                DebugLog.log("onScanCompleted: " + s + ", uri:" + uri);
                mediaScanner.disconnect();
            }
        });
        mediaScanner.connect();
    }

    /**
     * Stores the activity for later window and size lookups and fetches the projection manager
     * once; the manager must exist before requestScreenCapturePermission or onActivityResult use
     * it.
     */
    private void initScreenInfo(Activity activity) {
        this.activity = activity;
        screenWidth = DimenUtil.getScreenWidth(AppContext.getContext());
        screenHeight = DimenUtil.getScreenHeight(AppContext.getContext());
        screenDensity = DimenUtil.getDensityDpi(AppContext.getContext());
        if (projectionManager == null) {
            projectionManager = getProjectionManager();
        }
    }

    /**
     * 延迟扫描文件
     */
    private void scheduleMediaScan() {
        // The scan runs on the main thread 500 ms after stopping, once the recorder has already
        // been released.
        MainThreadUtils.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanRecordFile();
            }
        }, 500);
    }

    private MediaProjectionManager getProjectionManager() {
        // Uses the stored activity, so initScreenInfo must set it first.
        return (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    private void startRecording() {
        try {
            // Order matters: the recorder must be prepared before the virtual display takes its
            // surface and computed video size, and start comes only after the display exists. On
            // success the flag is set and event code 2001 plus a start report are sent.
            mediaRecorder = createMediaRecorder();
            virtualDisplay = createVirtualDisplay();
            mediaRecorder.start();
            recording = true;
            EventCenter.getInstance().dispatch(2001);
            EventReporter.send("event_intermodal_sdk_record_start");
            DebugLog.log("开始录屏");
        } catch (Exception e) {
            // On any failure the partial file is deleted and the projection stopped, which also
            // runs the callback's cleanup of display and recorder.
            ErrorReporter.logError(e, e.getMessage());
            recording = false;
            DebugLog.logError(e, "录制失败，发生异常");
            deleteRecordFile();
            stopProjection();
        }
    }

    private void deleteRecordFile() {
        if (recordFilePath != null) {
            File recordFile = new File(recordFilePath);
            if (recordFile.exists()) {
                recordFile.delete();
            }
            // Clearing the path keeps later scans and stops from referring to the deleted file.
            recordFilePath = null;
        }
    }

    public VirtualDisplay createVirtualDisplay() {
        DebugLog.log("createVirtualDisplay MediaProjection=" + mediaProjection);


        // Needs mediaProjection and a prepared mediaRecorder; it mirrors the screen at videoWidth
        // x videoHeight and screenDensity onto the recorder's input surface.
        return mediaProjection.createVirtualDisplay("GameScreen",
                videoWidth, videoHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1011) {
            if (resultCode == Activity.RESULT_OK) {
                DebugLog.log("录屏权限回调。。。");
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                // The callback is registered before recording starts, so a projection stopped at
                // any time still gets cleaned up.
                mediaProjection.registerCallback(projectionCallback, null);
                startRecording();
            }
        }
    }


    /**
     * 请求录屏权限
     */
    public void requestScreenCapturePermission(final Activity activity) {
        // The result must be routed from the activity's onActivityResult to
        // ScreenRecordController.onActivityResult to reach onActivityResult here.
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 1011);
    }

    public void stopRecording() {
        DebugLog.log("停止录屏---stopRecord");
        // Releases the display before stopping the recorder and clears its listeners, then reports
        // and schedules a scan. The projection is kept, so the next start needs no new consent.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        try {
            if (mediaRecorder != null) {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            DebugLog.log("结束录屏=" + recordFilePath);
            EventReporter.send("event_intermodal_sdk_record_stop");
            scheduleMediaScan();
        } catch (Exception e) {
            DebugLog.log("停止录屏出错了---stopRecord");
            // If stop or release throws, the recorder is still released, no scan is scheduled and
            // the file is removed.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            deleteRecordFile();
            ErrorReporter.logError(e, e.getMessage());
        }
        recording = false;
    }


    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecord(final Activity activity) {
        // Refreshes the activity and screen info even while a recording runs. Without a projection
        // it opens the consent dialog and recording starts from onActivityResult; with one it
        // starts 500 ms later on the main thread.
        initScreenInfo(activity);
        if (recording) {
            DebugLog.log("已经在录制中了....");
            return;
        }
        if (mediaProjection == null) {
            DebugLog.log("请求录屏权限弹窗...");
            requestScreenCapturePermission(this.activity);
        } else {
            DebugLog.log("有权限直接录屏");
            MainThreadUtils.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRecording();
                }
            }, 500);
        }
    }

    public boolean stopProjection() {
        try {
            if (mediaProjection != null) {
                // Stopping the projection triggers projectionCallback.onStop, which does the
                // cleanup. Returns false only if stop threw, and then the recording flag is left
                // unchanged.
                mediaProjection.stop();
            }
        } catch (Exception e) {
            DebugLog.logError(e, "finish recorder error.");
            return false;
        }
        recording = false;
        return true;
    }
}
