package com.welbefen.kit.ui.widget.streamingMedia;

import android.content.Context;
import android.widget.MediaController;

/**
 * The playback controls of the streaming media screen; useFastForward shows the rewind and
 * fast-forward buttons.
 */
public class LYunVideoController extends MediaController {

    public LYunVideoController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }
}
