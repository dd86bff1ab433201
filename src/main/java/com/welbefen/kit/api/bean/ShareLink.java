/*
 * Describes content shared as a link: title, description, URLs, thumbnail, extra data, and the
 * source it came from. The source_type string is compared against the SOURCE_TYPE_ constants by
 * isApp, isCircle and isOcu. isCircle also accepts an appUrl with the native prefix. The
 * onlyPreview flag can only be raised, never lowered, on a given instance.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class ShareLink implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored serialized links readable across compatible field
     * changes.
     */
    private static final long serialVersionUID    = 2734970854268482294L;
    /**
     * The comparisons are case-sensitive equals calls, so a source_type of "APP" matches none of
     * these constants.
     */
    public static final String SOURCE_TYPE_OCU    = "ocu";
    public static final String SOURCE_TYPE_THREAD = "thread";
    public static final String SOURCE_TYPE_CIRCLE = "circle";
    public static final String SOURCE_TYPE_APP    = "app";

    private boolean onlyPreview = false;

    public boolean isOnlyPreview() {

        return onlyPreview;
    }

    /**
     * Takes no argument and only ever sets true. To get a non-preview link again, a new instance
     * is needed.
     */
    public void setOnlyPreview() {

        this.onlyPreview = true;
    }

    private String       title;
    private String       articleId;
    private String       desc;
    private String       url;
    private String       appUrl;
    private String       source_id;
    private String       source_type;
    private String       extra;
    private String       thumbnail;
    /**
     * The prefix that makes isCircle return true regardless of source_type.
     */
    private static final String PREFIX_NATIVE = "native://";

    public String getAppUrl() {

        return appUrl;
    }

    public String getArticleId() {

        return articleId;
    }

    public String getDesc() {

        return desc;
    }

    public String getExtra() {

        return extra;
    }

    public String getSource_id() {

        return source_id;
    }

    public String getSource_type() {

        return source_type;
    }

    public String getThumbnail() {

        return thumbnail;
    }

    public String getTitle() {

        return title;
    }

    public String getUrl() {

        return url;
    }

    /**
     * Calling equals on the constant keeps this null-safe: a null source_type gives false instead
     * of throwing.
     */
    public boolean isApp() {

        return SOURCE_TYPE_APP.equals(source_type);
    }

    public boolean isCircle() {

        return SOURCE_TYPE_CIRCLE.equals(source_type)
            || (appUrl != null && appUrl.startsWith(PREFIX_NATIVE));
    }

    public boolean isOcu() {

        return SOURCE_TYPE_OCU.equals(source_type);
    }

    public void setAppUrl(String appUrl) {

        this.appUrl = appUrl;
    }

    public void setArticleId(String articleId) {

        this.articleId = articleId;
    }

    public void setDesc(String desc) {

        this.desc = desc;
    }

    public void setExtra(String extra) {

        this.extra = extra;
    }

    public void setSource_id(String source_id) {

        this.source_id = source_id;
    }

    public void setSource_type(String source_type) {

        this.source_type = source_type;
    }

    public void setThumbnail(String thumbnail) {

        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public void setUrl(String url) {

        this.url = url;
    }

}
