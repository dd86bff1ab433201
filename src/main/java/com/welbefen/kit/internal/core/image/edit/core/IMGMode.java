package com.welbefen.kit.internal.core.image.edit.core;

/** What a touch on the editing canvas does. */
public enum IMGMode {
    NONE, DOODLE, MOSAIC, CLIP
}
