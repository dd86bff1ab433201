package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * Whether an image file is a GIF, and its size in pixels.
 */
public class GifInfo implements Serializable {

    public boolean isGif;

    public int width;

    public int height;
}
