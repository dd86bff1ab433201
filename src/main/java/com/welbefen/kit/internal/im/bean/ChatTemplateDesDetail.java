/*
 * Serializable bean for one detail entry of a ChatTemplate: a title, info text, photo ids and
 * photo URLs. Each is a single String and null until set.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so any field change alters the computed one and breaks earlier
 * serialized forms.
 */
public class ChatTemplateDesDetail implements Serializable {

    private String detail_info;
    private String detail_photo_ids;
    private String detail_photo_urls;
    private String detail_title;

    public String getDetail_info() {
        return detail_info;
    }

    public String getDetail_photo_ids() {
        return detail_photo_ids;
    }

    public String getDetail_photo_urls() {
        return detail_photo_urls;
    }

    public String getDetail_title() {
        return detail_title;
    }

    public void setDetail_info(String detail_info) {
        this.detail_info = detail_info;
    }

    public void setDetail_photo_ids(String detail_photo_ids) {
        this.detail_photo_ids = detail_photo_ids;
    }

    public void setDetail_photo_urls(String detail_photo_urls) {
        this.detail_photo_urls = detail_photo_urls;
    }

    public void setDetail_title(String detail_title) {
        this.detail_title = detail_title;
    }
}
