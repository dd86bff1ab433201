/*
 * The listener is generic over the resource type, so the same class can be attached to any Glide
 * request. Each log line goes under the "mximage" tag, with the name in brackets ahead of the
 * message.
 */
package com.welbefen.kit.internal.core.imageloader.listener;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Logs failed image loads (and, when asked, finished ones) under the given name; never consumes
 * the event.
 */
public class LoggerRequestListener<T> implements RequestListener<T> {

    private final String name;
    private final boolean logReady;

    public LoggerRequestListener(String name) {
        // The one-argument form leaves logReady off, so only failures are logged.
        this(name, false);
    }

    public LoggerRequestListener(String name, boolean logReady) {
        this.name = name;
        this.logReady = logReady;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        // The model is whatever was passed to load. e is marked nullable, so Glide may report a
        // failure without an exception.
        MXLog.log("mximage", "[" + name + "] load failed: {}", model, e);
        // Returning false leaves Glide to carry on with its normal handling of the failure or the
        // resource.
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource,
                                   boolean isFirstResource) {
        if (logReady) {
            MXLog.log("mximage", "[" + name + "] loaded from {}: {}", dataSource, model);
        }
        return false;
    }
}
