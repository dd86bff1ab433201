/*
 * A VideoView that, once given the video's pixel size, measures itself to the largest box of that
 * aspect ratio fitting the offered space; before that it takes the full offered size.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    private int videoWidth = 0;
    private int videoHeight = 0;

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero or negative dimension counts as unknown, so the view takes the plain spec sizes.
        if (videoWidth > 0 && videoHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            float videoAspectRatio = (float) videoWidth / videoHeight;
            float viewAspectRatio = (float) width / height;

            // A video wider than the view keeps the width and shrinks the height, so a 1920 × 1080
            // video in 1080 × 1920 gives 1080 × 607; otherwise the height is kept and the width
            // shrinks.
            if (videoAspectRatio > viewAspectRatio) {
                height = (int) (width / videoAspectRatio);
            } else {
                width = (int) (height * videoAspectRatio);
            }

            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Forces a new measure pass so the new ratio takes effect.
        requestLayout();
    }
}
