/*
 * Serializable data holder for one news article: an identifier, title, author, link, cover
 * picture, creation time, read count, body text and a list of picture links, plus a flag that pins
 * it to the top. Every method is a plain getter or setter with no validation, copying or defaults,
 * so unset fields stay null, zero or false.
 */
package com.welbefen.kit.ui.news.common;

import java.io.Serializable;
import java.util.List;

public class NewsArticles implements Serializable {
    /**
     * This article display on top.
     */
    private boolean displayTop;

    private String  article_type;

    /**
     * The article id.
     */
    private String  id;

    /**
     * The title of article.
     */
    private String  title;

    /**
     * The author of article.
     */
    private String  author;

    /**
     * The url of article.
     */
    private String  url;

    private String  picUrl;

    /**
     * Boxed Long, so getCreated returns null rather than zero when no creation time was set.
     */
    private Long    created;

    /**
     * The reading number of this article
     */
    private int     reading;

    private String  content;

    /**
     * Holds several picture links, separate from the single picUrl, and is null until setPic_urls
     * is called.
     */
    private List<String> pic_urls;

    public String getArticle_type() {
        return article_type;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public Long getCreated() {
        return created;
    }

    public String getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public List<String> getPic_urls() {
        return pic_urls;
    }

    /**
     * The read count is a primitive int, so an article whose count was never set reports 0.
     */
    public int getReading() {
        return reading;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDisplayTop() {
        return displayTop;
    }

    public void setArticle_type(String article_type) {
        this.article_type = article_type;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public void setDisplayTop(boolean displayTop) {
        this.displayTop = displayTop;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPic_urls(List<String> pic_urls) {
        // Keeps the caller's list itself, so later changes to that list show through getPic_urls.
        this.pic_urls = pic_urls;
    }

    public void setReading(int reading) {
        this.reading = reading;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
