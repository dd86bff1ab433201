/*
 * A VideoView that sizes itself by comparing the offered space with a video width and height
 * supplied by the caller, and shows its attached MediaController on touch. onMeasure keeps the
 * video's aspect ratio along one side when video and space differ in orientation;
 * setMediaController keeps a reference so onTouchEvent can show the controller.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

	MediaController mediaController;

	/**
	 * The video size defaults to portrait 480 × 640 until the setters change it; the setters do
	 * not request a layout, so a new size applies at the next measure.
	 */
	private int measuredWidth = 480;
	private int measuredHeight = 480;
	private int videoWidth = 480;
	private int videoHeight = 640;
	private boolean realRotation = false;

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context) {
		super(context);
	}

	public boolean getIsRoration() {
		return realRotation;
	}

	public int getmVideoHeight() {
		return videoHeight;
	}

	public int getmVideoWidth() {
		return videoWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize yields the spec size, or 0 when the spec is unspecified.
		int width = View.getDefaultSize(0, widthMeasureSpec);
		int height = View.getDefaultSize(0, heightMeasureSpec);

		// A tall space with a landscape video keeps full width and scales height, so 1080 × 1920
		// space and a 1280 × 720 video give 1080 × 607; a wide space with a portrait video keeps
		// full height and scales width the same way; matching orientations fill the whole space.
		if (height > width) {
			if (videoHeight > videoWidth) {
				measuredHeight = height;
				measuredWidth = width;
			} else {
				measuredWidth = width;
				measuredHeight = (int) (width * ((float) videoHeight / (float) videoWidth));
			}
		} else {
			if (videoHeight > videoWidth) {
				measuredHeight = height;
				measuredWidth = (int) (height * ((float) videoWidth / (float) videoHeight));
			} else {
				measuredWidth = width;
				measuredHeight = height;
			}
		}

		// A 1 × 1 video size hands measuring back to VideoView.
		if (videoHeight == videoWidth && videoHeight == 1) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(measuredWidth, measuredHeight); // 这里修改视频的比例
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mediaController != null && !mediaController.isShowing()) {
			mediaController.show();
		}
		// Every touch is consumed here, so touches do not reach the parent or other handlers.
		return true;
	}

	@Override
	public void setMediaController(MediaController controller) {
		super.setMediaController(controller);
		mediaController = controller;
	}

	public void setRealRotation(boolean isRotation) {
		realRotation = isRotation;
	}

	public void setmVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public void setmVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}
}
