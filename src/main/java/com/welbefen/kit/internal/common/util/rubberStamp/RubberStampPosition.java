package com.welbefen.kit.internal.common.util.rubberStamp;

/**
 * Where a stamp is drawn on an image; TILE repeats it over the whole image, CUSTOM uses given offsets.
 */
public enum RubberStampPosition {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT, CUSTOM, TILE
}
