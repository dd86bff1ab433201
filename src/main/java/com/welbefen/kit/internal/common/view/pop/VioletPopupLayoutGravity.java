package com.welbefen.kit.internal.common.view.pop;

/**
 * Where a pop-up is placed relative to its anchor view.
 */
public enum VioletPopupLayoutGravity {
    CENTER
}
