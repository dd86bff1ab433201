/*
 * Adds nothing to VideoView: its three constructors pass their arguments straight through, so it
 * can be made in code or inflated from layout XML.
 */
package com.welbefen.kit.ui.widget.streamingMedia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view of the streaming media screen.
 */
public class LYunVideoView extends VideoView {

    public LYunVideoView(Context context) {
        super(context);
    }

    public LYunVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LYunVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
