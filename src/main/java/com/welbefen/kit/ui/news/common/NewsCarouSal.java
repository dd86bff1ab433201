package com.welbefen.kit.ui.news.common;

import java.io.Serializable;

/**
 * One picture of the news carousel: its title, picture and the article it opens.
 */
public class NewsCarouSal implements Serializable {
    private String title;
    private String url;
    private String picUrl;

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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
