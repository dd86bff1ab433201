/*
 * Runs a full-screen CameraX capture screen that takes one photo or one video, lets the user
 * review it, and hands the file path back to the caller. onCreate reads the capture type, builds
 * the views, starts orientation tracking and asks for permissions. startCamera then gets the
 * camera provider asynchronously, and bindCameraUseCases binds a Preview plus either ImageCapture
 * or VideoCapture according to captureType. Photo and recording callbacks run on the single-thread
 * executor and then hop to the UI thread into showPreview, which records pendingFilePath and
 * unbinds the camera. Confirm returns the path, adding a thumbnail path for video; retake deletes
 * the file and rebinds.
 */
package com.welbefen.kit.internal.im;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.im.view.FullScreenVideoView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.StoragePaths;

/**
 * Callers pass EXTRA_CAPTURE_TYPE; on RESULT_OK the result intent holds the file's absolute path
 * under EXTRA_RESULT_FILE_PATH and, for video, a thumbnail path under "thumbail_path".
 */
public class CameraActivity extends AppCompatActivity
{
    private static final String TAG = "CameraActivity";

    // Intent Extra Keys
    public static final String EXTRA_CAPTURE_TYPE = "extra_capture_type";
    /**
     * TYPE_PHOTO is also the fallback when the launching intent carries no capture type extra.
     */
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final String EXTRA_RESULT_FILE_PATH = "extra_result_file_path";
    /**
     * onRequestPermissionsResult reacts only to this request code; results for any other code are
     * passed to super and otherwise ignored.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 200;

    /**
     * startCamera runs only once both permissions are granted. startRecording checks RECORD_AUDIO
     * again on its own and records without sound if it is missing.
     */
    private static final String[] REQUIRED_PERMISSIONS = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };

    // 最大录制时长：1分钟（毫秒）
    private static final long MAX_RECORD_DURATION = 60 * 1000L;

    // 后台任务线程
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    // 视图组件
    private PreviewView previewView;
    private View bottomContainer;
    private ImageView btnClose;
    private ImageView btnFlash;
    private ImageView btnSwitchCamera;
    private ImageView btnCapture;
    private TextView tvModePhoto;
    private TextView tvModeVideo;
    private TextView tvRecordTimer;
    private View dotModePhoto;
    private View dotModeVideo;
    private View viewBottom;
    private View modeIndicator;
    private View viewVideoPlay;
    private ImageView imagePreview;
    private FullScreenVideoView videoPreview;
    private ImageView btnVideoPlay;
    private View btnRetake;
    private View btnConfirm;

    // CameraX 相关
    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private Preview preview;
    private ImageCapture imageCapture;
    private VideoCapture<Recorder> videoCapture;
    private Recording recording;

    // 录制状态
    private int captureType = TYPE_PHOTO;
    /**
     * Toggled by onSwitchCameraClick and read only when a CameraSelector is built, so a change
     * takes effect on the next bind.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    /**
     * Applied when ImageCapture is built and, through onFlashClick, to the live ImageCapture. It
     * is forced to OFF whenever the front lens is selected.
     */
    private int flashMode = ImageCapture.FLASH_MODE_OFF;
    /**
     * Guards the mode and lens switches and keeps the timer loop alive. Clearing it in
     * resetRecordState ends the loop at its next tick.
     */
    private boolean isRecording = false;
    /**
     * Set by showPreview and cleared by deletePendingFile. The confirm, retake, close and back
     * paths act on it, and returnVideoResult reads it on the executor.
     */
    private String pendingFilePath;

    // 当前屏幕方向（Surface Rotation）
    private int targetRotation = Surface.ROTATION_0;
    private OrientationEventListener orientationListener;

    // 录制计时
    private long recordStartTime;
    /**
     * Bound to the main looper, so timerRunnable and the delayed hide of the play button can
     * safely touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Formats the elapsed recording time as mm:ss and reposts itself every 500 ms. Example: an
     * elapsed time of 59 800 ms gives totalSec 59 and the text "00:59"; a tick near 60 300 ms
     * shows "01:00" and stops the recording.
     */
    private final Runnable timerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Lets the loop end quietly when recording was stopped between ticks and the callback
            // had not yet been removed.
            if (!isRecording) return;
            long elapsed = SystemClock.elapsedRealtime() - recordStartTime;
            int totalSec = (int) (elapsed / 1000);
            int min = totalSec / 60;
            int sec = totalSec % 60;
            tvRecordTimer.setText(String.format(Locale.CHINA, "%02d:%02d", min, sec));

            // The loop does not repost here; stopRecording also removes any pending tick.
            if (elapsed >= MAX_RECORD_DURATION)
            {
                // 达到 1 分钟上限，自动停止
                stopRecording();
            }
            else
            {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read before initViews, because updateModeUi there styles the screen from captureType.
        captureType = getIntent().getIntExtra(EXTRA_CAPTURE_TYPE, TYPE_PHOTO);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }
        // The layout has to be inflated before initViews looks up the views by id.
        setContentView(R.layout.mx_activity_camera);
        WindowUtils.setNavigationBarColor(this, R.color.mx_black);
        initViews();
        initListeners();

        // 监听屏幕方向变化，动态更新拍照/录像的旋转角度
        orientationListener = new OrientationEventListener(this)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                // Sensor degrees are bucketed into 90-degree sectors centred on 0, 90, 180 and
                // 270. For example, 100 maps to ROTATION_270 and 300 maps to ROTATION_90, because
                // display rotation runs opposite to how the device is turned. ORIENTATION_UNKNOWN,
                // reported for example when the device lies flat, keeps the previous value.
                if (orientation == ORIENTATION_UNKNOWN) return;
                int rotation;
                if (orientation >= 315 || orientation < 45)
                {
                    rotation = Surface.ROTATION_0;
                }
                else if (orientation >= 45 && orientation < 135)
                {
                    rotation = Surface.ROTATION_270;
                }
                else if (orientation >= 135 && orientation < 225)
                {
                    rotation = Surface.ROTATION_180;
                }
                else
                {
                    rotation = Surface.ROTATION_90;
                }
                // Use cases are updated only when the bucket changes, not on every sensor event.
                // The stored value also feeds the next bindCameraUseCases call.
                if (rotation != targetRotation)
                {
                    targetRotation = rotation;
                    if (imageCapture != null)
                    {
                        imageCapture.setTargetRotation(rotation);
                    }
                    if (videoCapture != null)
                    {
                        videoCapture.setTargetRotation(targetRotation);
                    }
                }
            }
        };
        // Stays enabled for the activity's whole life and is disabled in onDestroy.
        orientationListener.enable();

        if (hasAllPermissions())
        {
            startCamera();
        }
        else
        {
            // Startup continues in onRequestPermissionsResult once the user answers.
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * 所有点击事件监听
     */
    private void initListeners()
    {
        // 关闭按钮
        btnClose.setOnClickListener(v -> onCloseClick(v));

        // 闪光灯开关按钮
        btnFlash.setOnClickListener(v -> onFlashClick(v));

        // 摄像头切换按钮
        btnSwitchCamera.setOnClickListener(v -> onSwitchCameraClick(v));

        // 拍照/录制按钮
        btnCapture.setOnClickListener(v -> onCaptureClick(v));

        // 切换到照片模式
        tvModePhoto.setOnClickListener(v -> onPhotoModeClick(v));

        // 切换到录像模式
        tvModeVideo.setOnClickListener(v -> onVideoModeClick(v));

        // 预览页：重拍按钮
        btnRetake.setOnClickListener(v -> onRetakeClick(v));

        // 预览页：确定按钮
        btnConfirm.setOnClickListener(v -> onConfirmClick(v));

        // 视频预览页：点击视频画面 / 播放按钮
        View.OnClickListener playClick = v -> onVideoPreviewClick(v);
        // Tapping the video surface only shows the pause icon for a short time, while the play
        // button actually starts or pauses playback.
        videoPreview.setOnClickListener(playClick);
        btnVideoPlay.setOnClickListener(v -> onVideoPlayClick(v));
    }

    /**
     * Ignored while recording, because bindCameraUseCases unbinds every use case, including the
     * VideoCapture that is writing the file.
     */
    private void onSwitchCameraClick(View v)
    {
        if (isRecording) return;
        lensFacing = (lensFacing == CameraSelector.LENS_FACING_BACK)
                ? CameraSelector.LENS_FACING_FRONT
                : CameraSelector.LENS_FACING_BACK;
        // Selecting the front lens turns flash off and hides its button. Going back to the rear
        // lens shows the button again but keeps flashMode off until the user toggles it.
        if (lensFacing == CameraSelector.LENS_FACING_FRONT)
        {
            // 前置摄像头不支持闪光灯
            flashMode = ImageCapture.FLASH_MODE_OFF;
            btnFlash.setVisibility(View.GONE);
        }
        else
        {
            btnFlash.setVisibility(View.VISIBLE);
        }
        // Rebinding is needed because the lens is chosen only when the CameraSelector is built.
        bindCameraUseCases();
    }

    private void initViews()
    {
        previewView = findViewById(R.id.previewView);
        bottomContainer = findViewById(R.id.bottomContainer);
        btnClose = findViewById(R.id.btnClose);
        btnFlash = findViewById(R.id.btnFlash);
        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnCapture = findViewById(R.id.btnCapture);
        tvModePhoto = findViewById(R.id.tvModePhoto);
        tvModeVideo = findViewById(R.id.tvModeVideo);
        tvRecordTimer = findViewById(R.id.tvRecordTimer);
        dotModePhoto = findViewById(R.id.dotModePhoto);
        dotModeVideo = findViewById(R.id.dotModeVideo);
        viewBottom = findViewById(R.id.viewBottom);
        imagePreview = findViewById(R.id.imagePreview);
        videoPreview = findViewById(R.id.videoPreview);
        btnVideoPlay = findViewById(R.id.btnVideoPlay);
        btnRetake = findViewById(R.id.btnRetake);
        btnConfirm = findViewById(R.id.btnConfirm);
        modeIndicator = findViewById(R.id.modeIndicator);
        viewVideoPlay = findViewById(R.id.viewVideoPlay);
        // Applies the initial mode styling, relying on captureType already being read from the
        // intent in onCreate.
        updateModeUi();
    }

    /**
     * In photo mode each tap takes one picture. In video mode the same button starts or stops
     * recording depending on isRecording.
     */
    private void onCaptureClick(View v)
    {
        if (captureType == TYPE_PHOTO)
        {
            takePhoto();
        }
        else
        {
            if (isRecording)
            {
                stopRecording();
            }
            else
            {
                startRecording();
            }
        }
    }

    private void scanMediaFile(String filePath)
    {
        // The text after the last dot is used as the extension. For "MX_<timestamp>.mp4" that is
        // "mp4", which MimeTypeMap resolves to "video/mp4". With no dot, lastIndexOf returns -1
        // and the whole path is looked up.
        String fileExt = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
        // An unknown extension falls back to a wildcard MIME type, so the scan is still requested.
        if (mimeTypeFromExtension == null) mimeTypeFromExtension = "*/*";
        String[] paths = { filePath };
        String[] mimeTypes = { mimeTypeFromExtension };
        MediaScannerConnection.scanFile(this, paths, mimeTypes, CameraActivity::onMediaScanned);
    }

    /**
     * Runs two seconds after a tap on the video. If playback was paused in the meantime, the
     * button stays visible for resuming.
     */
    private void hidePlayButtonIfPlaying()
    {
        if (videoPreview.isPlaying())
        {
            btnVideoPlay.setVisibility(View.GONE);
        }
    }

    /**
     * A rebind is required because bindCameraUseCases binds ImageCapture or VideoCapture, never
     * both.
     */
    private void onPhotoModeClick(View v)
    {
        if (isRecording) return;
        captureType = TYPE_PHOTO;
        updateModeUi();
        bindCameraUseCases();
    }

    /**
     * Always called on the UI thread, after a photo is saved or a recording is finalized. It
     * switches the screen into review mode for the given file.
     */
    private void showPreview(String imagePath)
    {
        pendingFilePath = imagePath;

        // 隐藏拍摄UI组件
        previewView.setVisibility(View.GONE);
        btnFlash.setVisibility(View.GONE);
        modeIndicator.setVisibility(View.INVISIBLE);
        btnClose.setVisibility(View.GONE);
        btnSwitchCamera.setVisibility(View.GONE);
        btnCapture.setVisibility(View.GONE);

        // 显示确认/重拍按钮
        btnRetake.setVisibility(View.VISIBLE);
        btnConfirm.setVisibility(View.VISIBLE);

        // fixImageRotation has normally already rewritten the photo upright with a normal EXIF
        // tag, so loadRotatedBitmap then returns the bitmap unrotated. It only rotates if that
        // rewrite failed.
        if (captureType == TYPE_PHOTO)
        {
            imagePreview.setImageBitmap(loadRotatedBitmap(imagePath));
            imagePreview.setVisibility(View.VISIBLE);
            viewVideoPlay.setVisibility(View.GONE);
            btnVideoPlay.setVisibility(View.GONE);
        }
        else
        {
            // Playback is not started here; the play button starts it. onVideoPrepared loops the
            // clip and sizes the view.
            videoPreview.setVideoURI(Uri.fromFile(new File(imagePath)));
            viewVideoPlay.setVisibility(View.VISIBLE);
            imagePreview.setVisibility(View.GONE);
            videoPreview.setOnPreparedListener(this::onVideoPrepared);
            videoPreview.setOnCompletionListener(this::onVideoCompletion);
            btnVideoPlay.setImageResource(R.drawable.icon_camera_video_preview_start);
            btnVideoPlay.setVisibility(View.VISIBLE);
        }
        // 取消相机绑定，释放相机资源（避免后台占用）
        if (cameraProvider != null)
        {
            // Unbinding stops the live preview while the user reviews. resetToCapture binds again
            // on retake.
            cameraProvider.unbindAll();
        }
    }

    /**
     * Clears only the recording indicators; the camera stays bound so another recording can be
     * started.
     */
    private void onRecordError()
    {
        resetRecordState();
    }

    private void onVideoModeClick(View v)
    {
        if (isRecording) return;
        captureType = TYPE_VIDEO;
        updateModeUi();
        bindCameraUseCases();
    }

    /**
     * Because isRecording becomes false, the timer loop stops at its next tick even if stopTimer
     * is not called.
     */
    @SuppressLint("SetTextI18n")
    private void resetRecordState()
    {
        isRecording = false;
        tvRecordTimer.setVisibility(View.GONE);
        tvRecordTimer.setText("00:00");
    }

    /**
     * The file is deleted before the camera is rebound, so a discarded capture leaves nothing
     * behind, and pendingFilePath is cleared.
     */
    private void onRetakeClick(View v)
    {
        deletePendingFile();
        videoPreview.stopPlayback();
        resetToCapture();
    }

    /**
     * Async 初始化相机 Provider
     */
    private void startCamera()
    {
        // The provider future completes asynchronously. Its listener runs on the main executor, so
        // the binding in onCameraProviderReady happens on the UI thread.
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        future.addListener(() -> onCameraProviderReady(future), ContextCompat.getMainExecutor(this));
    }

    private void onConfirmClick(View v)
    {
        // With no file to return, the activity finishes without setResult, so the caller receives
        // Android's default RESULT_CANCELED.
        if (pendingFilePath == null)
        {
            finish();
            return;
        }

        // 扫描文件让媒体相册可见
        scanMediaFile(pendingFilePath);

        Intent data = new Intent();

        // The video branch returns without finishing; finishWithVideoResult sets the result and
        // finishes once the thumbnail is ready.
        if (captureType == TYPE_VIDEO)
        {
            // 视频模式：在后台线程生成缩略图，避免阻塞主线程
            executor.execute(() -> returnVideoResult(data));
            return;
        }

        // 图片模式：直接返回
        data.putExtra(EXTRA_RESULT_FILE_PATH, pendingFilePath);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 开始录制视频到本地文件
     */
    @SuppressLint("MissingPermission")
    private void startRecording()
    {
        // Only works after video mode has been bound; in photo mode videoCapture may be null and
        // the tap does nothing.
        if (videoCapture == null) return;

        // 创建输出文件
        File videoFile = createMediaFile(".mp4", StoragePaths.getVideoDir());
        // createMediaFile returns null when the directory cannot be made or the timestamped name
        // already exists.
        if (videoFile == null)
        {
            Toast.makeText(this, "创建文件失败", Toast.LENGTH_SHORT).show();
            return;
        }

        FileOutputOptions outputOptions = new FileOutputOptions.Builder(videoFile).build();

        // Checked again here, so a recording made after the audio permission was revoked still
        // runs, without sound.
        boolean isAudioPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        try
        {
            PendingRecording pendingRecording = videoCapture
                    .getOutput()
                    .prepareRecording(this, outputOptions);

            if (isAudioPermission)
            {
                pendingRecording = pendingRecording.withAudioEnabled();
            }

            // Recording events arrive on the executor. videoFile is captured so the Finalize
            // handler knows which file to preview.
            recording = pendingRecording.start(executor, videoRecordEvent -> onVideoRecordEvent(videoFile, videoRecordEvent));

            // Recording state and UI change only after start() succeeds; if it throws, only the
            // toast is shown.
            isRecording = true;
            recordStartTime = SystemClock.elapsedRealtime();
            showRecordingUi();
            startTimer();
        }
        catch (Exception e)
        {
            Toast.makeText(this, "启动录制失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void startTimer()
    {
        // Posting at once runs the first tick immediately, so the timer text appears without
        // waiting 500 ms.
        recordStartTime = SystemClock.elapsedRealtime();
        handler.post(timerRunnable);
    }

    /**
     * Stopping is asynchronous: the UI resets here, while the preview appears only when the
     * Finalize event arrives on the executor.
     */
    private void stopRecording()
    {
        if (recording != null)
        {
            recording.stop();
            recording = null;
        }
        resetRecordState();
        stopTimer();
    }

    private void stopTimer()
    {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Requires photo mode to be bound, because imageCapture is created only there.
     */
    private void takePhoto()
    {
        if (imageCapture == null) return;

        File photoFile = createMediaFile(".jpg", StoragePaths.getPhotoDir());
        if (photoFile == null)
        {
            Toast.makeText(this, "创建文件失败", Toast.LENGTH_SHORT).show();
            return;
        }

        ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
        // Callbacks run on the executor, so the heavy fixImageRotation work stays off the UI
        // thread. Only showPreview and the error toast are posted back to it.
        imageCapture.takePicture(outputOptions, executor, new ImageCapture.OnImageSavedCallback()
        {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults)
            {
                String photoPath = photoFile.getAbsolutePath();
                fixImageRotation(photoPath);
                runOnUiThread(() -> showPreview(photoPath));
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception)
            {
                runOnUiThread(() -> Toast.makeText(CameraActivity.this, "拍照失败", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * 更新闪光灯按钮状态。
     * 前置摄像头或录像模式下禁用闪光灯按钮
     */
    private void updateFlashButtonState()
    {
        // Flash is enabled only for a rear-lens photo. Runs after each successful bind, so mode
        // and lens changes are both reflected.
        boolean canUseFlash = captureType == TYPE_PHOTO
                && lensFacing == CameraSelector.LENS_FACING_BACK;
        btnFlash.setEnabled(canUseFlash);
    }

    /**
     * 切换模式指示器 UI 样式
     */
    private void updateModeUi()
    {
        // The photo branch hides the record timer; in video mode its visibility is left to
        // showRecordingUi and resetRecordState.
        if (captureType == TYPE_PHOTO)
        {
            tvModePhoto.setTextColor(getResources().getColor(R.color.mx_camera_mode_active));
            tvModePhoto.setTypeface(tvModePhoto.getTypeface(), Typeface.BOLD);
            tvModeVideo.setTextColor(getResources().getColor(R.color.mx_camera_mode_inactive));
            tvModeVideo.setTypeface(tvModeVideo.getTypeface(), Typeface.NORMAL);
            tvRecordTimer.setVisibility(View.GONE);
            dotModePhoto.setVisibility(View.VISIBLE);
            dotModeVideo.setVisibility(View.INVISIBLE);
            viewBottom.setVisibility(View.VISIBLE);
            bottomContainer.setBackgroundColor(getResources().getColor(R.color.mx_black));
            btnCapture.setImageResource(R.drawable.icon_camera_start);
        }
        else
        {
            tvModeVideo.setTextColor(getResources().getColor(R.color.mx_camera_mode_active));
            tvModeVideo.setTypeface(tvModeVideo.getTypeface(), Typeface.BOLD);
            tvModePhoto.setTextColor(getResources().getColor(R.color.mx_camera_mode_inactive));
            tvModePhoto.setTypeface(tvModePhoto.getTypeface(), Typeface.NORMAL);
            dotModePhoto.setVisibility(View.INVISIBLE);
            dotModeVideo.setVisibility(View.VISIBLE);
            viewBottom.setVisibility(View.GONE);
            bottomContainer.setBackgroundColor(getResources().getColor(R.color.mx_no_color));
            btnCapture.setImageResource(R.drawable.icon_camera_video_start);
        }
    }

    /**
     * Close and lens switch are hidden while recording; the Back key still stops the recording
     * through onKeyDown.
     */
    private void showRecordingUi()
    {
        tvRecordTimer.setVisibility(View.VISIBLE);
        btnCapture.setImageResource(R.drawable.icon_camera_video_stop);
        btnClose.setVisibility(View.GONE);
        btnSwitchCamera.setVisibility(View.GONE);
    }

    /**
     * 旋转图片 + 压缩（最长边 3840）
     * 注意：该方法在调用线程执行，
     * 因外层回调已在后台线程，不阻塞主线程
     */
    private void fixImageRotation(String imagePath)
    {
        // An undecodable file returns null here, and the photo is left exactly as the camera wrote
        // it.
        Bitmap original = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
        if (original == null) return;

        int degree = readExifRotation(imagePath);
        int width = original.getWidth();
        int height = original.getHeight();

        android.graphics.Matrix matrix = new android.graphics.Matrix();
        if (degree != 0)
        {
            matrix.postRotate(degree);
        }

        // 压缩到最大3840进行拍照后处理
        float maxLength = Math.max(degree == 90 || degree == 270 ? height : width,
                degree == 90 || degree == 270 ? width : height);
        // Because the larger of the two sides is the same whether or not they are swapped, this is
        // simply the longer edge. Example: 4000x3000 with a 90-degree tag gives scale 0.96 and,
        // after rotation, a 2880x3840 image.
        if (maxLength > 3840)
        {
            float scale = 3840f / maxLength;
            matrix.postScale(scale, scale);
        }

        // Rotation and scaling are applied in one filtered copy, and then the full-size decode is
        // recycled.
        Bitmap rotated = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
        original.recycle();

        FileOutputStream fos = null;
        try
        {
            // The corrected image overwrites the original file as a quality-100 JPEG, so the
            // returned path stays the same.
            fos = new FileOutputStream(imagePath);
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

            // 重置 EXIF 方向标签，避免二次旋转导致方向错误
            android.media.ExifInterface exif = new android.media.ExifInterface(imagePath);
            // The pixels are now upright, so the orientation tag is set to normal to keep viewers
            // from rotating them a second time.
            exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION,
                    String.valueOf(android.media.ExifInterface.ORIENTATION_NORMAL));
            exif.saveAttributes();
        }
        catch (IOException e)
        {
            // A failure is only logged; the caller still goes on to showPreview with the same
            // path.
            Log.e(TAG, "修正图片旋转失败", e);
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException ignored)
                {
                }
            }
            rotated.recycle();
        }
    }

    /**
     * 绑定 CameraX 用例（Preview + ImageCapture 或 Preview + VideoCapture）
     */
    @SuppressLint("MissingPermission")
    private void bindCameraUseCases()
    {
        // Does nothing until onCameraProviderReady has stored the provider.
        if (cameraProvider == null) return;

        // Every call starts from an empty binding, so switching mode or lens replaces the previous
        // use cases instead of adding to them.
        cameraProvider.unbindAll();

        // Preview 用例
        preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // 摄像头选择器
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        try
        {
            if (captureType == TYPE_PHOTO)
            {
                // 图片模式：ImageCapture
                imageCapture = new ImageCapture.Builder()
                        .setFlashMode(flashMode)
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setTargetRotation(targetRotation)
                        .build();
                // Binding to this activity's lifecycle lets CameraX open and close the camera with
                // it.
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
            }
            else
            {
                // 视频模式：VideoCapture
                Recorder recorder = new Recorder.Builder()
                        .setQualitySelector(QualitySelector.from(Quality.HD))
                        .build();
                // Recorder asks for HD quality; the current rotation is set before binding, so a
                // rebind matches the device orientation.
                videoCapture = VideoCapture.withOutput(recorder);
                videoCapture.setTargetRotation(targetRotation);
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);
            }
            // Runs only after a successful bind, so a failed bind leaves the flash button as it
            // was.
            updateFlashButtonState();
        }
        catch (Exception e)
        {
            // For example, a device with no camera facing lensFacing makes the bind throw; the
            // screen stays open without a preview.
            Log.e(TAG, "绑定 UseCase 失败", e);
            Toast.makeText(this, "无法启动相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the reviewed file if it exists and clears pendingFilePath in every case, so a later
     * confirm finishes without a result.
     */
    private void deletePendingFile()
    {
        if (!TextUtils.isEmpty(pendingFilePath))
        {
            File file = new File(pendingFilePath);
            if (file.exists())
            {
                try
                {
                    file.delete();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "删除待确认文件失败", e);
                }
            }
            pendingFilePath = null;
        }
    }

    private void onVideoRecorded(String videoPath)
    {
        showPreview(videoPath);
    }

    /**
     * Reverses showPreview: it stops playback, restores the capture controls and binds the camera
     * again.
     */
    private void resetToCapture()
    {
        videoPreview.stopPlayback();
        viewVideoPlay.setVisibility(View.GONE);
        btnVideoPlay.setVisibility(View.GONE);
        imagePreview.setVisibility(View.GONE);
        imagePreview.setImageBitmap(null);
        previewView.setVisibility(View.VISIBLE);
        btnFlash.setVisibility(View.VISIBLE);
        modeIndicator.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        btnSwitchCamera.setVisibility(View.VISIBLE);
        btnCapture.setVisibility(View.VISIBLE);
        btnRetake.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.GONE);
        bindCameraUseCases();
    }

    /**
     * 创建带时间戳的媒体文件
     *
     * @param extension 文件后缀，如 ".jpg"、".mp4"
     * @param saveDir   保存目录
     * @return 创建成功的 File，失败返回 null
     */
    private File createMediaFile(String extension, String saveDir)
    {
        // The name has one-second resolution, so a second capture within the same second finds the
        // file already present. createNewFile then returns false and the method returns null.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File file;
        try
        {
            File directory = new File(saveDir);
            // The directory is created on demand; failing to create it returns null instead of
            // throwing.
            if (!directory.exists() && !directory.mkdirs())
            {
                return null;
            }
            file = new File(directory, "MX_" + timeStamp + extension);
            if ((!file.createNewFile()))
            {
                return null;
            }
        }
        catch (IOException e)
        {
            return null;
        }

        return file;
    }

    /**
     * Divides by 1024 until the value drops below 1024 or the largest unit is reached. Example: 1
     * 572 864 bytes → 1536 → 1.5, giving "1.50 MB". Sizes under 1024 bytes return early as "N B".
     */
    private String formatFileSize(long size)
    {
        if (size < 1024) return size + " B";
        String[] units = { "KB", "MB", "GB" };
        double value = size;
        int unitIndex = -1;
        do
        {
            value /= 1024;
            unitIndex++;
        }
        while (value >= 1024 && unitIndex < units.length - 1);
        return String.format(Locale.CHINA, "%.2f %s", value, units[unitIndex]);
    }

    private String saveThumbnail(Bitmap bitmap)
    {
        // Named with a millisecond timestamp and no extension, inside the thumbnail directory.
        File file = new File(StoragePaths.getThumbnailDir(), "thumbnail_" + System.currentTimeMillis());
        String path = null;
        FileOutputStream fos = null;
        try
        {
            file.createNewFile();
            fos = new FileOutputStream(file);
            // Quality 30 trades detail for a small file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.flush();
            path = file.getAbsolutePath();
        }
        catch (Exception e)
        {
            // Any failure leaves path null, and the caller passes that null on as the thumbnail
            // extra.
            MXLog.e("mx_app_warning", e);
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException ignored)
                {
                }
            }
            // The bitmap is recycled on every path, so callers must not use it after this returns.
            bitmap.recycle();
        }
        return path;
    }

    /**
     * 视频模式结果返回：在后台线程生成缩略图，再回主线程返回
     */
    private void returnVideoResult(Intent data)
    {
        // Runs on the executor. pendingFilePath was set on the UI thread before execute was
        // called, and the executor hand-off makes that write visible here.
        String thumbnailPath = extractVideoThumbnail(pendingFilePath);
        // setResult and finish must happen on the UI thread, so the result is posted back there.
        runOnUiThread(() -> finishWithVideoResult(data, thumbnailPath));
    }

    private void finishWithVideoResult(Intent data, String thumbnailPath)
    {
        // Both extras go into the same intent that was created in onConfirmClick; thumbnailPath
        // may be null if extraction failed.
        data.putExtra("thumbail_path", thumbnailPath);
        data.putExtra(EXTRA_RESULT_FILE_PATH, pendingFilePath);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onVideoPrepared(MediaPlayer mp)
    {
        // Loops the review clip and passes its size to the view; seekTo(1) moves to the start
        // without beginning playback.
        mp.setLooping(true);
        videoPreview.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        videoPreview.seekTo(1);
    }

    private void onCloseClick(View v)
    {
        // A running recording is stopped before the activity finishes and the pending file is
        // removed.
        if (isRecording)
        {
            stopRecording();
        }
        deletePendingFile();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onCameraProviderReady(ListenableFuture<ProcessCameraProvider> future)
    {
        try
        {
            // get() does not block here because the listener fires only after the future has
            // completed.
            cameraProvider = future.get();
            bindCameraUseCases();
        }
        catch (ExecutionException | InterruptedException e)
        {
            // Without a provider the screen cannot work, so it finishes with RESULT_CANCELED.
            Log.e(TAG, "相机初始化失败", e);
            Toast.makeText(this, "相机初始化失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 视频录制事件回调（在 executor 线程回调）
     * 内部 UI 操作通过 runOnUiThread 切主线程
     */
    private void onVideoRecordEvent(File videoFile, VideoRecordEvent event)
    {
        // Only Finalize is handled; start and status events are ignored because the timer is
        // driven by SystemClock.
        if (event instanceof VideoRecordEvent.Finalize)
        {
            VideoRecordEvent.Finalize finalizeEvent = (VideoRecordEvent.Finalize) event;
            if (finalizeEvent.hasError())
            {
                // On error only the recording UI is reset; no preview is shown.
                runOnUiThread(this::onRecordError);
            }
            else
            {
                // On success the path goes to the UI thread, where showPreview makes it the
                // pending file.
                String path = videoFile.getAbsolutePath();
                long size = videoFile.length();
                runOnUiThread(() -> onVideoRecorded(path));
            }
        }
    }

    /**
     * The scan result is not used; scanning only makes the file visible to media apps.
     */
    private static void onMediaScanned(String path, Uri uri)
    {
        // 文件已扫描进入媒体库
    }

    private boolean hasAllPermissions()
    {
        // Returns false at the first missing permission.
        for (String permission : REQUIRED_PERMISSIONS)
        {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 读取图片的 EXIF 旋转角度，兼容不同设备拍照方向问题
     */
    private int readExifRotation(String filePath)
    {
        try
        {
            // Maps the EXIF orientation to clockwise degrees. Mirrored or transposed orientations,
            // a missing tag and read errors all give 0, so the image is only scaled, not rotated.
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90 :
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180 :
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270 :
                    return 270;
                default :
                    return 0;
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "读取EXIF旋转信息失败", e);
            return 0;
        }
    }

    /**
     * Restores the start icon so the user can replay the clip.
     */
    private void onVideoCompletion(MediaPlayer mp)
    {
        btnVideoPlay.setImageResource(R.drawable.icon_camera_video_preview_start);
        btnVideoPlay.setVisibility(View.VISIBLE);
    }

    private void onFlashClick(View v)
    {
        // The front lens has no flash, so the mode is left unchanged. In video mode the button is
        // disabled and receives no clicks.
        if (lensFacing == CameraSelector.LENS_FACING_FRONT)
        {
            Toast.makeText(this, "前置摄像头不支持闪光灯", Toast.LENGTH_SHORT).show();
            return;
        }

        // Toggles between ON and OFF only; auto is never used.
        if (flashMode == ImageCapture.FLASH_MODE_OFF)
        {
            flashMode = ImageCapture.FLASH_MODE_ON;
            btnFlash.setImageResource(R.drawable.icon_camera_flash_open);
        }
        else
        {
            flashMode = ImageCapture.FLASH_MODE_OFF;
            btnFlash.setImageResource(R.drawable.icon_camera_flash_close);
        }

        // 同步更新当前 ImageCapture 的闪光灯模式
        if (imageCapture != null)
        {
            // Updates the bound ImageCapture right away; later binds read flashMode again.
            imageCapture.setFlashMode(flashMode);
        }
    }

    /**
     * 从视频文件提取第一帧作为缩略图
     */
    private String extractVideoThumbnail(String videoPath)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(videoPath);
            // Takes the sync frame closest to time zero, so no decoding of later frames is needed.
            Bitmap thumbnail = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // A null frame yields a null thumbnail path instead of an error.
            if (thumbnail == null) return null;
            return saveThumbnail(thumbnail);
        }
        catch (Exception e)
        {
            Log.e(TAG, "获取视频缩略图失败", e);
            return null;
        }
        finally
        {
            try
            {
                // The retriever is released on every path, including early returns and exceptions.
                retriever.release();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    private void onVideoPreviewClick(View v)
    {
        // Taps while paused do nothing here; only the play button resumes playback. Each tap while
        // playing schedules its own hide, and each hide checks playback again.
        if (videoPreview.isPlaying())
        {
            btnVideoPlay.setImageResource(R.drawable.icon_camera_video_preview_pause);
            btnVideoPlay.setVisibility(View.VISIBLE);
            // 2 秒后自动隐藏暂停按钮
            handler.postDelayed(this::hidePlayButtonIfPlaying, 2000);
        }
    }

    private void onVideoPlayClick(View v)
    {
        // Pausing keeps the button visible with the start icon; starting hides it.
        if (videoPreview.isPlaying())
        {
            videoPreview.pause();
            btnVideoPlay.setImageResource(R.drawable.icon_camera_video_preview_start);
        }
        else
        {
            videoPreview.start();
            btnVideoPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the file for display and applies its EXIF rotation using the same mapping as
     * readExifRotation. Unrotated images, and images whose EXIF read fails, come back as the plain
     * decode.
     */
    private Bitmap loadRotatedBitmap(String imagePath)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) return null;

        try
        {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            int angle = 0;
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90 :
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180 :
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270 :
                    angle = 270;
                    break;
                default :
                    return bitmap;
            }

            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(
                    bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            // The source is recycled only when createBitmap produced a new bitmap.
            if (rotated != bitmap)
            {
                bitmap.recycle();
            }
            return rotated;
        }
        catch (IOException e)
        {
            Log.e(TAG, "读取EXIF旋转信息失败", e);
            return bitmap;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Tears down in order: orientation tracking, the timer, any active recording, the camera
        // binding, and finally the executor. shutdown lets tasks already queued finish.
        super.onDestroy();
        orientationListener.disable();
        stopTimer();
        if (recording != null)
        {
            recording.stop();
            recording = null;
        }
        if (cameraProvider != null)
        {
            cameraProvider.unbindAll();
        }
        executor.shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back stops a recording and deletes the pending file but sets no result, so the caller
        // gets Android's default RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (isRecording)
            {
                stopRecording();
            }
            deletePendingFile();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS)
        {
            // Any denied entry cancels the screen. An empty grantResults array leaves allGranted
            // true and starts the camera.
            boolean allGranted = true;
            for (int result : grantResults)
            {
                if (result != PackageManager.PERMISSION_GRANTED)
                {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted)
            {
                startCamera();
            }
            else
            {
                Toast.makeText(this, "需要相机和录音权限", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
