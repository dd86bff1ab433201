/*
 * Records one video clip from the device camera for a Cordova plugin caller and hands back the
 * clip's path, a thumbnail path and the file name as the activity result. launchForResult passes
 * the time limit, size cap and quality as extras, and onCreate reads them. When the preview
 * surface is created, the camera is opened and a MediaRecorder is configured and prepared, so the
 * first tap on the control button only has to start it. A Handler ticks once per second while
 * recording to drive the timer and the countdown. Stopping, or reaching a limit, shows a review
 * state with a thumbnail, a size and send, play and save actions. The recording, reopenCamera and
 * returnedFromResult flags decide whether a later take or a restored surface reopens the camera
 * and rebuilds the recorder.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import unnamed.FileUtils2;
import unnamed.StoragePaths;

public class ConversationMessageCameraActivity extends BaseActivity implements MediaRecorder.OnInfoListener {

    /**
     * Registered on the surface holder in initView. The play button removes it before opening the
     * preview screen, and onActivityResult adds it back, so the surface callbacks do not open the
     * camera while that screen is shown.
     */
    private PreviewSurfaceCallback previewCallback;
    // 默认录制最大长度
    private static final int DEFAULT_TIME_LIMIT_SECONDS = 30;
    // 开始提示倒计时的秒数(录制倒计时剩余指定秒数时提示)
    private static final int WARNING_SECONDS = 15;
    /**
     * Byte cap passed to setMaxFileSize when the caller's videoMaxSize extra is below 1.
     */
    private static final int DEFAULT_MAX_FILE_SIZE = 52428800;

    /**
     * These keys must match the literal keys written by launchForResult; the quality key
     * "js_record_quality" is written as a literal in both places.
     */
    private static final String EXTRA_TIME_LIMIT = "limitedTime";
    private static final String EXTRA_VIDEO_MAX_SIZE = "videoMaxSize";
    /**
     * Request code for the preview screen; onActivityResult does not compare against it.
     */
    private static final int PREVIEW_REQUEST_CODE = 0x2711;
    private static final int OUTPUT_FORMAT_MPEG_4 = 2;

    private ImageButton cancelButton = null;
    private Button saveButton = null;
    private ImageButton controlButton = null;
    private Button sendButton = null;

    private ImageView recordingIcon = null;
    private TextView recordedTimeText = null;
    private TextView startHint = null;
    private TextView timeLimitText = null;

    private ImageButton playButton = null;
    private LinearLayout sizeContainer = null;
    private TextView lengthText = null;
    private TextView sizeText = null;

    private SurfaceView surfaceView = null;
    private ImageView playView = null;
    private MediaRecorder mediaRecorder = null;
    private SurfaceHolder surfaceHolder = null;

    /**
     * True from beginRecording until stopRecording. It selects the stop path of the control button
     * and the discard prompt on back, and it gates the timer ticks.
     */
    private boolean recording = false;
    /**
     * Set in onCreate and cleared in onPause. Nothing sets it again, so every onStart after a
     * pause sees it false.
     */
    private boolean resumed;
    /**
     * Once set, surfaceCreated only reopens the camera preview and skips building a recorder.
     * beginRecording then builds one, because reopenCamera is true by that time.
     */
    private boolean returnedFromResult;
    /**
     * Created during field initialisation, so it delivers its messages on the thread that built
     * the activity.
     */
    private Handler timerHandler = new CameraHandler();
    private Bitmap thumbnail = null;

    /**
     * Whole seconds recorded in the current take; reset to 0 at each start and advanced only by
     * CameraHandler.
     */
    private int elapsedSeconds = 0;
    /**
     * Flips on every updateTimeDisplay call, so the recording icon alternates between its two
     * drawables once per tick.
     */
    private boolean blinkOn = true;

    private Camera camera = null;
    /**
     * Created empty by startRecording before any take begins. It is deleted when a new take starts
     * or when the user discards or backs out.
     */
    private File videoFile = null;
    /**
     * Null while no take has finished; set to the formatted length by showRecordedState. The
     * control button and handleBackPressed use it to tell that a recorded take exists.
     */
    private String durationText = null;
    /**
     * When true, beginRecording opens a fresh camera and builds and prepares a new recorder before
     * starting. When false, it starts the recorder that surfaceCreated already prepared.
     */
    private boolean reopenCamera = false;

    private int resultCode = 0;
    private Intent resultIntent = new Intent();
    /**
     * Forwarded to the preview screen, and reset each time a new take is reviewed.
     */
    private boolean alreadySaved = false;
    private boolean limitReached = false;

    /**
     * Raw extra value in milliseconds; 0 means no limit was given, and then the 30-second default
     * applies.
     */
    private int timeLimitSeconds;
    private int maxFileSize;
    /**
     * "high", "medium" or "low"; any other value, including an unknown string, gives 640x480
     * below.
     */
    private String recordQuality;
    private int videoWidth;
    private int videoHeight;

    /**
     * Callers must pass the time limit in milliseconds. The result comes back to the plugin
     * through cordova with the given request code.
     */
    public static void launchForResult(CordovaPlugin plugin, Activity cordovaActivity, CordovaInterface cordova, int timeLimitSeconds, int maxFileSize, String recordQuality, int requestCode) {
        Intent intent = new Intent(cordovaActivity, ConversationMessageCameraActivity.class);
        intent.putExtra("limitedTime", timeLimitSeconds);
        intent.putExtra("videoMaxSize", maxFileSize);
        intent.putExtra("js_record_quality", recordQuality);
        cordova.startActivityForResult(plugin, intent, requestCode);
    }

    /**
     * Idle state shows the start drawable tinted with the theme colour; recording state shows the
     * plain recording drawable.
     */
    private void updateControlButton(boolean recording) {
        if (!recording) {
            Drawable drawable = getResources().getDrawable(R.drawable.mx_btn_video_start_normal);
            if (drawable != null) {
                // mutate gives this button its own drawable state, so the colour filter does not
                // tint other users of the same resource.
                drawable.mutate().setColorFilter(ThemeUtils.currentColor(this), PorterDuff.Mode.SRC_IN);
                controlButton.setBackground(drawable);
            }
        } else {
            controlButton.setBackgroundResource(R.drawable.mx_btn_video_recording);
        }
    }

    /**
     * Reads the three extras. Missing ints become 0, which the getters below turn into defaults.
     */
    private void readIntentExtras() {
        this.timeLimitSeconds = getIntent().getIntExtra(EXTRA_TIME_LIMIT, 0);
        this.maxFileSize = getIntent().getIntExtra(EXTRA_VIDEO_MAX_SIZE, 0);
        this.recordQuality = getIntent().getStringExtra("js_record_quality");

        // With no quality extra, videoWidth and videoHeight stay 0, and startRecording then falls
        // back to 640x480.
        if (recordQuality == null) {
            return;
        }

        MXLog.log("mxdebug", "[ConversationMessageCameraActivity] IntentData limitTime:()", this.timeLimitSeconds);
        // 录制质量
        if ("high".equals(recordQuality)) {
            // 高 (方案:1280*720)
            this.videoWidth = 1280;
            this.videoHeight = 720;
        } else if ("medium".equals(recordQuality)) {
            // 中 (方案:960*540 )
            this.videoWidth = 960;
            this.videoHeight = 540;
        } else if ("low".equals(recordQuality)) {
            // 低 (方案:640*480)
            this.videoWidth = 640;
            this.videoHeight = 480;
        } else {
            this.videoWidth = 640;
            this.videoHeight = 480;
        }
    }

    /**
     * A cap of 0 or less, including a missing extra, gives the default.
     */
    private int getMaxFileSizeBytes() {
        if (this.maxFileSize < 1) {
            return DEFAULT_MAX_FILE_SIZE;
        }

        return this.maxFileSize;
    }

    /**
     * Minutes and seconds are formatted. For example 7 gives "0:07", 23 gives "0:23" and 75
     * gives "1:15".
     */
    private String formatElapsedTime() {
        int minutes = elapsedSeconds / 60;
        int seconds = elapsedSeconds % 60;
        if (seconds < 10) {
            return minutes + ":0" + seconds;
        } else {
            return minutes + ":" + seconds;
        }
    }

    /**
     * Converts the millisecond extra to seconds with integer division; for example, 60000 gives
     * 60, and 0 gives the 30-second default.
     */
    private int getTimeLimitSeconds() {
        if (this.timeLimitSeconds == 0) {
            return DEFAULT_TIME_LIMIT_SECONDS;
        }
        return timeLimitSeconds / 1000;
    }

    /**
     * With nothing recorded, the empty file made by startRecording is deleted and the screen
     * closes at once. While recording, or after a finished take, the user is asked before anything
     * is discarded.
     */
    private void handleBackPressed() {
        if (recording) {
            showDiscardDialog();
        } else if (durationText == null) {
            if (videoFile != null && videoFile.exists()) {
                videoFile.delete();
            }
            finish();
        } else {
            showDiscardDialog();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        cancelButton = (ImageButton) findViewById(R.id.videorecord_cancel);
        saveButton = (Button) findViewById(R.id.videorecord_save_btn);
        saveButton.setTextColor(ThemeUtils.currentColor(this));

        controlButton = (ImageButton) findViewById(R.id.videorecord_control_btn);
        updateControlButton(false);

        sendButton = (Button) findViewById(R.id.videorecord_send);
        sendButton.setTextColor(ThemeUtils.currentColor(this));
        recordingIcon = (ImageView) findViewById(R.id.video_recorder_recording_icon);
        recordedTimeText = (TextView) findViewById(R.id.video_recorder_recorded_time);
        startHint = (TextView) findViewById(R.id.videorecord_start_hint);
        timeLimitText = (TextView) findViewById(R.id.videorecord_time_limit_tv);

        playButton = (ImageButton) findViewById(R.id.video_play_btn);

        surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
        playView = (ImageView) findViewById(R.id.video_recorder_play_view);
        lengthText = (TextView) findViewById(R.id.video_recorder_length);
        sizeText = (TextView) findViewById(R.id.video_recorder_size);
        sizeContainer = (LinearLayout) findViewById(R.id.video_recorder_size_container);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        // The holder's callbacks open the camera; adding the callback below starts that cycle once
        // the surface exists.
        surfaceHolder = surfaceView.getHolder();
        previewCallback = new PreviewSurfaceCallback();

        playView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        sizeContainer.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        startHint.setVisibility(View.VISIBLE);
        recordedTimeText.setVisibility(View.VISIBLE);
        recordingIcon.setVisibility(View.VISIBLE);

        surfaceHolder.addCallback(previewCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Three outcomes: stop an active take, start when no take exists yet, or ask before
        // replacing a finished take.
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    showRecordedState();
                    reopenCamera = true;
                } else if (durationText == null || "".equals(durationText)) {
                    beginRecording();
                } else {
                    MXDialog.Builder dialogBuilder = new MXDialog.Builder(ConversationMessageCameraActivity.this);
                    dialogBuilder.setMessage(R.string.mx_ask_delete_record);
                    dialogBuilder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            elapsedSeconds = 0;
                            // The camera is released here without stopPreview. reopenCamera is
                            // already true after the previous take, so beginRecording opens a new
                            // camera.
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                            beginRecording();
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create().show();
                }
            }
        });

        // Saves the clip only if it has data. The button is disabled either way, so each take can
        // be saved at most once.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoFile.exists() && videoFile.length() > 0) {
                    FileUtils2.saveVideoFile(ConversationMessageCameraActivity.this, videoFile);
                    alreadySaved = true;
                }
                saveButton.setEnabled(false);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    /**
     * Shared end point for a take: the control button's stop path, the recorder's limit callbacks
     * and onStart all come here. It stops the recorder, freezes the length text, shows the send
     * and play actions, and builds a thumbnail from the finished file.
     */
    private void showRecordedState() {
        stopRecording();
        updateControlButton(false);
        // Reset so that the updateTimeDisplay call just below lands on a fixed icon state.
        blinkOn = true;
        durationText = formatElapsedTime();
        updateTimeDisplay();

        sendButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        // Any caller-supplied time limit hides the save action; INVISIBLE keeps its layout space.
        if (timeLimitSeconds != 0) {
            // 存在持续时间，保存按钮不显示
            saveButton.setVisibility(View.INVISIBLE);
        } else { //无持续时间时显示并可用
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
        }

        alreadySaved = false;
        // The old bitmap is recycled before it is replaced, to free its memory. A null new
        // thumbnail makes sending return no thumbnail path.
        if (thumbnail != null) {
            thumbnail.recycle();
        }
        thumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        playView.setImageBitmap(thumbnail);

        recordedTimeText.setVisibility(View.GONE);
        recordingIcon.setVisibility(View.GONE);
        sizeContainer.setVisibility(View.VISIBLE);
        timeLimitText.setVisibility(View.GONE);

        lengthText.setText(durationText);
        sizeText.setText(WBSysUtils.getFileSize(videoFile.length()));
        // The listener is reattached on each review so that it captures the current take's
        // duration and saved flag.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the callback first keeps the surface callbacks from reopening the
                // camera or stopping the recorder while the preview screen covers this one. The
                // camera and recorder are released here explicitly for that reason.
                surfaceHolder.removeCallback(previewCallback);
                releaseCamera();
                stopRecording();
                Intent intent = new Intent(ConversationMessageCameraActivity.this, ConversationMessageRecordPreviewActivity.class);
                intent.putExtra("previewFilePath", videoFile.getAbsolutePath());
                intent.putExtra("preview_title", getResources().getString(R.string.mx_conversation_record_preview_title));
                intent.putExtra("previewFileLength", durationText);
                intent.putExtra("is_already_saved", alreadySaved);

                ConversationMessageCameraActivity.this.startActivityForResult(intent, PREVIEW_REQUEST_CODE);
            }
        });
    }

    /**
     * Configures a new recorder and output file but does not start recording; prepareRecorder must
     * run next, then beginRecording calls start. MediaRecorder needs this order: camera and
     * sources, then output format, then encoders, size and output file. The camera must already be
     * unlocked, as surfaceCreated and beginRecording do.
     */
    private void startRecording() {
        durationText = null;

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(OUTPUT_FORMAT_MPEG_4);

        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mediaRecorder.setAudioSamplingRate(16000);
        mediaRecorder.setAudioEncodingBitRate(24000);
        mediaRecorder.setVideoEncodingBitRate(1300000);
        // 帧率
        mediaRecorder.setVideoFrameRate(30);
        // 这里要设置视频的宽高 否则录制出来的视频是变形的

        if (videoWidth > 0 && videoHeight > 0) {
            mediaRecorder.setVideoSize(videoWidth, videoHeight);
        } else {
            mediaRecorder.setVideoSize(640, 480);
        }

        // Only the latest take is kept; the previous file is removed before a new one is named.
        if (videoFile != null && videoFile.exists()) {
            videoFile.delete();
        }
        // Named by the current time in milliseconds, for example 1700000000000.mp4 in the video
        // directory.
        videoFile = new File(StoragePaths.getVideoDir(), System.currentTimeMillis() + ".mp4");
        try {
            videoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        // Limit in milliseconds; the default of 30 seconds gives 30000.
        mediaRecorder.setMaxDuration(getTimeLimitSeconds() * 1000);
        mediaRecorder.setMaxFileSize(getMaxFileSizeBytes());

        // Reaching either cap ends the take through the same path as a manual stop, and it marks
        // the camera for reopening before the next take.
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                        || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    showRecordedState();
                    reopenCamera = true;
                }
            }
        });

        // The recorder just built is the one the next beginRecording starts, so no reopen is
        // needed.
        reopenCamera = false;
    }

    /**
     * Attaches the preview surface, sets the 90-degree orientation hint and prepares. Any failure
     * logs the error and closes the screen; a surface failure also shows a toast.
     */
    private void prepareRecorder() {
        try {
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
            WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
            finish();
        }

        try {
            // 设置界面显示为竖向，但是录制出来的视频还是横屏，所以要旋转视频
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.prepare();
        } catch (IllegalStateException ex) {
            MXLog.e("mx_app_warning", ex);
            finish();
        } catch (IOException ex) {
            MXLog.e("mx_app_warning", ex);
            finish();
        }
    }

    /**
     * Elapsed second at which the countdown appears. With no limit, the countdown starts at 15 of
     * the default 30. With a 60000 ms limit it starts at 45, and a limit of 15 seconds or less
     * gives 0.
     */
    private int getWarningStartSeconds() {
        if (this.timeLimitSeconds == 0) {
            return WARNING_SECONDS;
        }

        int startSeconds = (timeLimitSeconds / 1000) - 15;
        if (startSeconds < 0) {
            startSeconds = 0;
        }
        return startSeconds;
    }

    /**
     * Runs once per tick and once when a take ends. It writes the elapsed time, flips the blink
     * icon and shows or hides the remaining-seconds notice.
     */
    private void updateTimeDisplay() {
        recordedTimeText.setText(formatElapsedTime());
        if (blinkOn) {
            recordingIcon.setImageResource(R.drawable.mx_recording_icon_light);
            blinkOn = false;
        } else {
            recordingIcon.setImageResource(R.drawable.mx_recording_icon_nor);
            blinkOn = true;
        }
        // The elapsed > 0 test keeps the notice hidden on the initial 0:00 display. For example,
        // with a 60000 ms limit, second 45 shows 15 seconds left and second 50 shows 10.
        if ((elapsedSeconds >= getWarningStartSeconds()) && (elapsedSeconds > 0)) {
            String timeLimitNotice = String.format(getString(R.string.mx_videorecord_time_limit), (getTimeLimitSeconds() - elapsedSeconds));
            timeLimitText.setText(timeLimitNotice);
            timeLimitText.setVisibility(View.VISIBLE);
        } else {
            timeLimitText.setVisibility(View.GONE);
        }
    }

    /**
     * stopPreview comes before release; the field is cleared so that repeated calls do nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Result extras are the clip path, a thumbnail path that can be null, and the file name.
     * Sending consumes the thumbnail bitmap, because saveThumbnailFile recycles it.
     */
    private void finishWithResult() {
        resultIntent.putExtra("send_file_path", videoFile.getAbsolutePath());
        resultIntent.putExtra("thumbail_path", saveThumbnailFile());
        resultIntent.putExtra("send_file_name", videoFile.getName());
        resultCode = Activity.RESULT_OK;

        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * On confirmation, the recorder is stopped, the clip file is deleted and the screen closes
     * without setting a result; cancelling leaves everything as it was.
     */
    private void showDiscardDialog() {
        MXDialog.Builder dialogBuilder = new MXDialog.Builder(this);
        dialogBuilder.setMessage(R.string.mx_ask_delete_record);
        dialogBuilder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                stopRecording();
                if (videoFile != null && videoFile.exists()) {
                    videoFile.delete();
                }

                dialog.dismiss();
                finish();
            }
        });

        dialogBuilder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.create().show();
    }

    /**
     * Starts a take. After a previous take or a return from pause, it first reopens the camera and
     * builds a new recorder; otherwise it uses the recorder that surfaceCreated prepared.
     */
    private void beginRecording() {
        elapsedSeconds = 0;

        recordingIcon.setVisibility(View.VISIBLE);
        recordedTimeText.setVisibility(View.VISIBLE);
        sizeContainer.setVisibility(View.GONE);

        // The camera steps match surfaceCreated. unlock hands the camera to the MediaRecorder that
        // startRecording attaches next.
        if (reopenCamera) {
            try {
                releaseCamera();
                camera = Camera.open();
                camera.setDisplayOrientation(90);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                camera.unlock();
            } catch (Exception ex) {
                MXLog.e("mx_app_warning", ex);
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            } catch (Throwable ex) {
                MXLog.e("mx_app_warning", ex);
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            }

            try {
                startRecording();
                prepareRecorder();
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            }
        }
        // Set before start, so a failing start is only logged and the screen still behaves as
        // recording.
        recording = true;
        try {
            mediaRecorder.start();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        startHint.setVisibility(View.GONE);
        // The button is disabled while the start steps run, and the check below re-enables it with
        // the recording drawable.
        controlButton.setEnabled(false);

        // The first tick waits 1500 ms and later ticks wait 1000 ms. removeMessages drops any tick
        // left over from an earlier take.
        if (elapsedSeconds < getTimeLimitSeconds()) {
            timerHandler.removeMessages(0);
            timerHandler.sendEmptyMessageDelayed(0, 1500);
        }

        sendButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        if (!controlButton.isEnabled()) {
            controlButton.setEnabled(true);
            updateControlButton(true);
        }
    }

    /**
     * Safe to call repeatedly: stop runs only while recording, and the recorder is released and
     * nulled once. After this call, startRecording must build a new recorder before the next take.
     */
    private void stopRecording() {
        try {
            // MediaRecorder.stop can throw a RuntimeException, for example on a very short take;
            // it is caught here so that the reset and release below still run.
            if (recording && (mediaRecorder != null)) {
                try {
                    mediaRecorder.stop();
                } catch (RuntimeException e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            recording = false;

            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }

            cancelButton.setEnabled(true);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Writes the review thumbnail as JPEG at quality 30 and recycles it afterwards, so it cannot
     * be reused. Returns null if there is no thumbnail or writing fails.
     */
    private String saveThumbnailFile() {
        if (thumbnail == null) {
            return null;
        }
        // Each send writes a new file named by the current time, with no extension.
        File thumbnailFile = new File(StoragePaths.getThumbnailDir(), "thumbail_" + System.currentTimeMillis());
        String filePath = null;
        try {
            thumbnailFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(thumbnailFile);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.flush();
            fos.close();
            thumbnail.recycle();
            filePath = thumbnailFile.getAbsolutePath();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return filePath;
    }

    /**
     * initView must run first because readIntentExtras and updateTimeDisplay use the fields it
     * fills. The first updateTimeDisplay shows 0:00 and, because elapsed is 0, hides the
     * countdown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_video_recorder);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        releaseCamera();
        initView();
        readIntentExtras();
        updateTimeDisplay();
        resumed = true;
    }


    /**
     * Handles only the duration cap: it sets limitReached and ends the take the same way as the
     * recorder's own listener in startRecording.
     */
    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            limitReached = true;
            showRecordedState();
            reopenCamera = true;
        }
    }

    /**
     * Re-adds the surface callback removed by the play button, for any request or result code. The
     * flag set here makes the next surfaceCreated reopen only the camera preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        returnedFromResult = true;
        surfaceHolder.addCallback(previewCallback);
    }

    /**
     * The back key is always consumed and routed through the same discard logic as the cancel
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Releasing the camera here frees it for other apps; the surface teardown also stops any
     * recorder.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        releaseCamera();
    }

    /**
     * Portrait is requested again on every resume, as it was in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * After any pause, when seconds were recorded, the screen is put back into the review state.
     * The flags are set so that the restored surface opens only the preview and the next take
     * rebuilds the recorder.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!resumed && elapsedSeconds != 0) {
            returnedFromResult = true;
            showRecordedState();
            reopenCamera = true;
        }
    }

    /**
     * Drives camera setup from the surface lifecycle; surfaceChanged needs no work.
     */
    class PreviewSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                releaseCamera();
                camera = Camera.open();
                camera.setDisplayOrientation(90);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // The camera is unlocked so that the MediaRecorder built next can take control of
                // it. Any failure closes the screen before a recorder is built.
                camera.unlock();
            } catch (Exception ex) {
                MXLog.e("mx_app_warning", ex);
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
                return;
            } catch (Throwable ex) {
                MXLog.e("mx_app_warning", ex);
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
                return;
            }
            // prepare the recorder unless returning from the preview screen
            if (returnedFromResult) {
                return;
            }
            try {
                startRecording();
                prepareRecorder();
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                WBSysUtils.toast(getApplicationContext(), getString(R.string.mx_toast_camera_open_fail_please_setting_or_restart_phone), Toast.LENGTH_SHORT);
                finish();
            }
        }

        /**
         * Runs when the surface is torn down, for example on pause, so that neither the recorder
         * nor the camera outlives the surface.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopRecording();
            releaseCamera();
        }
    }

    /**
     * Handles only message 0, the per-second tick. Ticks that arrive after recording stops are
     * dropped without rescheduling.
     */
    private class CameraHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case (0):
                    if (recording) {
                        elapsedSeconds++;
                        updateTimeDisplay();
                        if (elapsedSeconds < getTimeLimitSeconds()) {
                            // Stops rescheduling once the limit is reached; for example, with the
                            // 30-second default the last tick sets elapsed to 30.
                            timerHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
