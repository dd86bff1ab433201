/*
 * Describes one banner image by picture address, title and two tap targets, as a serializable bean
 * with plain getters and setters.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * One banner image, its title and where a tap leads.
 */
public class OcuImgItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String pic_url;
    private String title;
    /**
     * Two tap targets are kept, url and app_url; the class itself does not pick between them and
     * either may be null.
     */
    private String url;
    private String app_url;

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }
}
