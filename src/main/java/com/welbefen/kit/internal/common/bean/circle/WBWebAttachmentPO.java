/*
 * Holds a web page attached to a message: its url, an m_url held beside it and a title, each
 * stored as given.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A web page attached to a message.
 */
public class WBWebAttachmentPO extends AbstractPO {
    private String url;
    /**
     * Nothing here chooses between url and m_url.
     */
    private String m_url;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getM_url() {
        return m_url;
    }

    public void setM_url(String m_url) {
        this.m_url = m_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
