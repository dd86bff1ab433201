/* Stand-in for Weex com.taobao.weex.ui.view (not served): the video view of Weex's video component, a platform
   VideoView that tells a listener (a) when it is paused or started, and its Wrapper, a FrameLayout holding the
   video view and a loading ProgressBar. The Wrapper's shrunk controls do the plain VideoView work: h() starts,
   e() pauses, i() stops, g() opens the video again after an error or a stop; a() and c() make sure the video
   view is in place (it is built with the wrapper, so they have nothing left to do). No media controller is
   attached. */
package com.taobao.weex.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class WXVideoView extends VideoView {

    /** Told when the video is paused or started. */
    public interface a {
        void onPause();

        void onStart();
    }

    private a videoPauseListener;

    public WXVideoView(Context context) {
        super(context);
    }

    public void setOnVideoPauseListener(a listener) {
        this.videoPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (videoPauseListener != null) {
            videoPauseListener.onStart();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (videoPauseListener != null) {
            videoPauseListener.onPause();
        }
    }

    public static class Wrapper extends FrameLayout {

        private final WXVideoView videoView;
        private final ProgressBar progressBar;
        private MediaController mediaController;

        public Wrapper(Context context) {
            super(context);
            videoView = new WXVideoView(context);
            FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            addView(videoView, videoParams);
            progressBar = new ProgressBar(context);
            FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(progressBar, barParams);
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public WXVideoView getVideoView() {
            return videoView;
        }

        public MediaController getMediaController() {
            return mediaController;
        }

        public void setVideoURI(Uri uri) {
            videoView.setVideoURI(uri);
        }

        public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
            videoView.setOnErrorListener(listener);
        }

        public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
            videoView.setOnPreparedListener(listener);
        }

        public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
            videoView.setOnCompletionListener(listener);
        }

        public void setOnVideoPauseListener(a listener) {
            videoView.setOnVideoPauseListener(listener);
        }

        public void a() {
        }

        public void c() {
        }

        public void h() {
            videoView.start();
        }

        public void e() {
            videoView.pause();
        }

        public void i() {
            videoView.stopPlayback();
        }

        public void g() {
            videoView.resume();
        }
    }
}
