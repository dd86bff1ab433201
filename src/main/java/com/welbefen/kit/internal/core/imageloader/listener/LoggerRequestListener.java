package com.welbefen.kit.internal.core.imageloader.listener;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Logs failed image loads under the given name; never consumes the event.
 */
public class LoggerRequestListener<T> implements RequestListener<T> {

    private final String name;

    public LoggerRequestListener(String name) {
        this.name = name;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        MXLog.log("mximage", "[" + name + "] load failed: {}", model, e);
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource,
                                   boolean isFirstResource) {
        return false;
    }
}
