/*
 * Describes one start animation by integer id, content, link and frequency as a serializable bean;
 * every field is stored as given.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A start animation: its id, content, link and how often it shows.
 */
public class StartAnimationBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int animationId;
    private String content;
    private String link;
    /**
     * A bare int with no unit or range check here; zero until set.
     */
    private int frequency;

    public int getAnimationId() {
        return animationId;
    }

    public void setAnimationId(int animationId) {
        this.animationId = animationId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
