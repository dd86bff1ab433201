/*
 * Wraps one centred VideoView with a MediaController inside a frame layout. startPlayVideo sets a
 * path and starts playback, and getPlayInfo samples the duration and position. The host calls
 * onStop and onDestroy from its own lifecycle to pause and release playback.
 */
package com.welbefen.kit.ui.widget.customvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a local video file with the system media controls, and tells how far playback got.
 */
public class BDVideoView extends FrameLayout {

    private final VideoView videoView;

    /**
     * Length of the video and the position reached, in milliseconds.
     */
    public static class PlayInfo {
        public int totalTime;
        public int playingTime;
    }

    public BDVideoView(Context context) {
        this(context, null);
    }

    public BDVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BDVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context);
        videoView.setMediaController(new MediaController(context));
        // Wrap-content and centred, so the video keeps its own size and sits in the middle of the
        // frame.
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startPlayVideo(String path) {
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * Null before any video was set.
     */
    public PlayInfo getPlayInfo() {
        int duration = videoView.getDuration();
        // VideoView reports -1 until the media is prepared, so this also returns null while a
        // video is still loading.
        if (duration <= 0) {
            return null;
        }
        PlayInfo info = new PlayInfo();
        info.totalTime = duration;
        info.playingTime = videoView.getCurrentPosition();
        return info;
    }

    public void onStop() {
        // Pauses only if playing, which keeps the position for a later start.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }
}
