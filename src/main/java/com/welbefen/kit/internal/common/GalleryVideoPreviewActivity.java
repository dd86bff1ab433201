/*
 * Previews one gallery video and lets the user add it to, or remove it from, a selection list
 * passed in by the caller, then send. onCreate reads the item, the list and the limits from the
 * intent and finishes if there is no video path; otherwise it sets up the views, then the player.
 * Playback starts only from the start button; while it plays, a tap shows the title and footer
 * bars, and they hide again after HIDE_CONTROLS_DELAY_MS. Send returns the selected paths with
 * RESULT_OK, and the back key returns this item with its checked state and RESULT_CANCELED.
 * onPause keeps the position and onResume seeks back to it.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.view.FullScreenVideoView;

import java.io.File;
import java.util.ArrayList;

public class GalleryVideoPreviewActivity extends BaseActivity {
    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_VIDEO_MEDIA_TYPE = "video_media_type";
    /**
     * Key for the serialized GalleryItem to preview; without it, or without a path on it, onCreate
     * finishes at once.
     */
    public static final String EXTRA_VIDEO_ITEM = "video_item";
    public static final String EXTRA_IS_MULTI_SELECT = "is_multi_select";
    private FullScreenVideoView videoView;
    private LinearLayout titleBar;
    private RelativeLayout footerBar;
    private ImageView startButton;
    private ImageView previewImage;
    private View statusBarHolder;
    private CheckBox chooseCheckBox;
    private Button sendButton;
    private GalleryItem videoItem;
    /**
     * Milliseconds saved in onPause and set to 0 when playback completes; onResume restores it
     * only when it is above 0.
     */
    private int playbackPosition = 0;
    private boolean multiSelect = true;
    /**
     * True only from the start button until completion or resume; while false, taps on the video
     * are consumed but leave the bars as they are.
     */
    private boolean controlsToggleable = false;
    private static final int HIDE_CONTROLS_DELAY_MS = 2000;
    /**
     * Created during construction on the UI thread, so the hide task runs there and may change
     * views.
     */
    private final Handler handler = new Handler();
    /**
     * A single Runnable instance, so that removeCallbacks can cancel the exact task posted
     * earlier.
     */
    private final Runnable hideControlsTask = this::hideControls;
    /**
     * Read from the HAD_SELECTED_IMAGE extra and may be null; when present it is changed in place
     * as the checkbox toggles.
     */
    private ArrayList<GalleryItem> selectedItems;
    private boolean maxSizeEnabled = true;
    private int maxSize;
    private int currentAttachmentsSize;

    private void hideControls() {
        titleBar.setVisibility(View.GONE);
        footerBar.setVisibility(View.GONE);
    }

    /**
     * Looks up the platform dimension by name; getIdentifier returns 0 when it is not found, and
     * then the height is 0.
     */
    private int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int shouldShow = res.getIdentifier("status_bar_height", "dimen", "android");
        if (shouldShow > 0) {
            return res.getDimensionPixelSize(shouldShow);
        } else {
            return 0;
        }
    }

    /**
     * The translucent status flag set in onCreate lets the layout draw under the status bar, so
     * this placeholder is sized to its height to push content below it.
     */
    private void setupStatusBar() {
        this.statusBarHolder = findViewById(R.id.statusbar_holder);
        int statusBarHeight = this.getStatusBarHeight(this.getWindow().getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        this.statusBarHolder.setLayoutParams(layoutParams);
    }

    private void initViews() {
        ImageButton backButton = findViewById(R.id.title_left_back_button);
        backButton.setOnClickListener(v -> onBackClicked(v));
        videoView = findViewById(R.id.video_view);
        footerBar = findViewById(R.id.video_footer_bar);
        titleBar = findViewById(R.id.video_title);
        startButton = findViewById(R.id.ivStart);
        previewImage = findViewById(R.id.ivPreview);
        chooseCheckBox = findViewById(R.id.cb_choose);
        sendButton = findViewById(R.id.btn_video_select);
        // Needs previewImage, which is assigned just above.
        loadThumbnail();
        if (!this.multiSelect) {
            chooseCheckBox.setVisibility(View.GONE);
        }
        LinearLayout chooseCheckBoxArea = (LinearLayout) findViewById(R.id.choose_checbox_click_area);
        chooseCheckBox = (CheckBox) findViewById(R.id.cb_choose);
        chooseCheckBoxArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked only when adding. With maxSize 9 and 3 current attachments,
                // 6 already selected gives 9 >= 9, so the add is refused and the toast shows 6 as
                // the allowed count.
                if (!chooseCheckBox.isChecked() && maxSizeEnabled && selectedItems != null) {
                    int size = selectedItems.size();
                    if ((size + currentAttachmentsSize) >= maxSize) {
                        WBSysUtils.toast(GalleryVideoPreviewActivity.this, String.format(getString(R.string.mx_work_circle_image_max_alert), (maxSize - currentAttachmentsSize)), 0);
                        return;
                    }
                }
                // The checkbox is flipped in code and the list is then brought in line with its
                // new state.
                chooseCheckBox.setChecked(!chooseCheckBox.isChecked());
                updateSelection(chooseCheckBox.isChecked());
            }
        });
        sendButton.setOnClickListener(v -> onSendClicked(v));
        updateSendButton();
        startButton.setOnClickListener(v -> onStartClicked(v));
        videoView.setOnTouchListener((v, event) -> onVideoTouch(v, event));
    }

    private void loadThumbnail() {
        try {
            // createVideoThumbnail can return null, for example when the file cannot be decoded;
            // then the placeholder is shown.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoItem.getSdcardPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumbnail != null) {
                previewImage.setImageBitmap(thumbnail);
            } else {
                previewImage.setImageResource(R.drawable.mx_image_placeholder);
            }
        } catch (Exception e) {
            previewImage.setImageResource(R.drawable.mx_image_placeholder);
        }
    }

    private void setupVideo() {
        File videoFile = new File(videoItem.getSdcardPath());
        // A missing file shows a toast and closes the screen before any player setup.
        if (!videoFile.exists()) {
            WBSysUtils.toast(GalleryVideoPreviewActivity.this, R.string.mx_toast_can_not_open_this_file, 0);
            this.finish();
            return;
        }
        videoView.setVideoURI(Uri.fromFile(videoFile));
        videoView.requestFocus();
        // Once prepared, the player's video width and height are handed to the view.
        videoView.setOnPreparedListener(mediaPlayer -> adjustVideoSize(mediaPlayer));
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> onVideoError(mediaPlayer, what, extra));
        videoView.setOnCompletionListener(mediaPlayer -> onVideoCompletion(mediaPlayer));
    }

    private void adjustVideoSize(MediaPlayer mediaPlayer) {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        videoView.setVideoSize(videoWidth, videoHeight);
    }

    private boolean onVideoTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Called because this listener consumes every event, so click handling and
            // accessibility still see the tap.
            v.performClick();
            if (!controlsToggleable) {
                return true;
            }
            if (titleBar.getVisibility() == View.VISIBLE) {
                // The pending auto-hide is cancelled so it cannot fire after the bars were hidden
                // by hand.
                handler.removeCallbacks(hideControlsTask);
                titleBar.setVisibility(View.GONE);
                footerBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                footerBar.setVisibility(View.VISIBLE);
                // Removing first keeps just one pending hide; each tap that shows the bars
                // restarts the timer.
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, HIDE_CONTROLS_DELAY_MS);
            }
        }
        return true;
    }

    private void onBackClicked(View view) {
        this.finish();
    }

    private void onVideoCompletion(MediaPlayer mediaPlayer) {
        handler.removeCallbacks(hideControlsTask);
        playbackPosition = 0;
        controlsToggleable = false;
        // Rewinds and shows the preview and start button, so the next start plays from the
        // beginning.
        videoView.seekTo(0);
        startButton.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        footerBar.setVisibility(View.VISIBLE);
    }

    private boolean onVideoError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(hideControlsTask);
        startButton.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
        footerBar.setVisibility(View.VISIBLE);
        WBSysUtils.toast(GalleryVideoPreviewActivity.this, R.string.mx_toast_can_not_open_this_file, 0);
        // Returning true marks the error as handled for MediaPlayer's error callback, so the
        // completion listener is not called as well.
        return true;
    }

    private void onStartClicked(View view) {
        startButton.setVisibility(View.GONE);
        titleBar.setVisibility(View.GONE);
        footerBar.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
        controlsToggleable = true;
        videoView.start();
    }

    private void onSendClicked(View view) {
        // Sending with nothing selected sends only this video.
        if (selectedItems.isEmpty()) {
            selectedItems.add(videoItem);
        }

        int size = selectedItems.size();

        String[] allPath = new String[size];
        String[] otherPath = new String[selectedItems.size()];
        String[] imageThumbnailPath = new String[selectedItems.size()];
        for (int i = 0; i < size; i++) {
            allPath[i] = selectedItems.get(i).getSdcardPath();
            imageThumbnailPath[i] = selectedItems.get(i).getSdcardThumbnailPath();
            // The "all_thumbnail_path" entry for each path is whatever
            // WBSysUtils.prepareSmallBitmap returns for it.
            otherPath[i] = WBSysUtils.prepareSmallBitmap(allPath[i]);
            // With no stored thumbnail, the full file path is used in its place.
            if (imageThumbnailPath[i] == null) {
                imageThumbnailPath[i] = allPath[i];
            }
        }

        Intent intent = new Intent();
        intent.putExtra("all_path", allPath);
        intent.putExtra("THUMBNAIL_PATH", imageThumbnailPath);
        intent.putExtra("all_thumbnail_path", otherPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateSelection(boolean isSelected) {
        if (selectedItems != null) {
        } else {
            return;
        }
        if (isSelected) {
            // Any earlier entry with the same id is removed first, so the video is in the list at
            // most once.
            GalleryItem gi = findSelectedItem();
            if (gi != null) {
                selectedItems.remove(gi);
            }
            selectedItems.add(this.videoItem);
        } else {
            GalleryItem gi = findSelectedItem();
            if (gi != null) {
                selectedItems.remove(gi);
            }
        }
        updateSendButton();
    }

    /**
     * Matches by id with equals, not by reference, so a copy passed in from another screen is
     * found; if this video has no id, nothing matches and null is returned.
     */
    private GalleryItem findSelectedItem() {
        if (selectedItems == null) {
            return null;
        }

        for (int i = 0; i < selectedItems.size(); ++i) {
            GalleryItem img = selectedItems.get(i);
            if (img != null) {
                if (this.videoItem.getId() == null) {
                    continue;
                }
                if (this.videoItem.getId().equals(img.getId())) {
                    return img;
                }
            }
        }
        return null;
    }

    /**
     * An empty or null list disables the button. Otherwise it is enabled and the count is
     * appended, so 3 items show the send text followed by "(3)", and the checkbox is synced to
     * whether this video is in the list.
     */
    private void updateSendButton() {
        if (selectedItems == null || selectedItems.isEmpty()) {
            sendButton.setEnabled(false);
            sendButton.setText(getResources().getString(R.string.mx_send));
        } else {
            sendButton.setEnabled(true);
            sendButton.setText(getResources().getString(R.string.mx_send) + "(" + selectedItems.size() + ")");
            GalleryItem gi = findSelectedItem();
            chooseCheckBox.setChecked((gi != null));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets content draw under the status bar; setupStatusBar fills that space.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.mx_gallery_video_preview);
        setupStatusBar();
        videoItem = (GalleryItem) getIntent().getSerializableExtra(EXTRA_VIDEO_ITEM);
        multiSelect = getIntent().getBooleanExtra(EXTRA_IS_MULTI_SELECT, true);
        selectedItems = (ArrayList<GalleryItem>) getIntent().getSerializableExtra("HAD_SELECTED_IMAGE");
        maxSizeEnabled = getIntent().getBooleanExtra("IS_MAX_SIZE_ENABLE", true);
        maxSize = getIntent().getIntExtra("INTENT_KEY_IMAGE_MAX_SIZE", 9);
        currentAttachmentsSize = getIntent().getIntExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", 0);
        // initViews must come before setupVideo, which uses the videoView it assigns.
        if (videoItem != null && videoItem.getSdcardPath() != null) {
            initViews();
            setupVideo();
        } else {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending hide so it does not touch views after destruction.
        handler.removeCallbacks(hideControlsTask);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the hardware back key the item and its checked state go back to the caller before
            // the key is handled further.
            returnRecentImage();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnRecentImage() {
        Intent intent = new Intent();
        // Records on the item whether it is in the selection now, so the returned item carries the
        // user's choice.
        this.videoItem.setChecked(findSelectedItem() != null);
        intent.putExtra(
                "recent_image", this.videoItem);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(hideControlsTask);
        if (videoView != null && videoView.isPlaying()) {
            // The position is saved only while playing; a paused or stopped video keeps its
            // earlier value.
            playbackPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks to the saved position but does not play; the start button is shown, and tapping it
        // resumes from that point.
        if (videoView != null && playbackPosition > 0 && !videoView.isPlaying()) {
            videoView.seekTo(playbackPosition);
            controlsToggleable = false;
            startButton.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            footerBar.setVisibility(View.VISIBLE);
        }
    }
}
