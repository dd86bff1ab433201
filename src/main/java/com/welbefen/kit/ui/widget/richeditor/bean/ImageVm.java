/*
 * Serializable holder for an editor image's path and id. It can be filled field by field through
 * the no-argument constructor and setters, or all at once through the two-argument constructor.
 */
package com.welbefen.kit.ui.widget.richeditor.bean;

import java.io.Serializable;

/**
 * An image in the rich editor: its local path and id.
 */
public class ImageVm implements Serializable {

    private String path;
    private String id;

    public ImageVm() {
    }

    public ImageVm(String path, String id) {
        this.path = path;
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
