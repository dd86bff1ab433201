/*
 * Serializable graph message model: id, creator, source, text, several URLs, type strings, a
 * nested MXChatMessageGraphBody and a list of per-user auth entries. It can be written to JSON in
 * two shapes. toJson keeps body as a nested object and keeps userAuths. toRubyJson copies the
 * scalar fields into MXChatMessageGraphRuby, turns body into a JSON string and leaves out
 * userAuths. MXChatMessageGraphRuby.mergeToGraph reverses the second shape, so a round trip
 * through it returns a graph whose userAuths is null.
 */
package com.welbefen.kit.internal.im.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class MXChatMessageGraph implements Serializable {

    private int id;

    private int creator_id;

    private String source_id;

    private String source_type;

    private String title;

    private String url;

    private String app_url;

    private String image_url;

    private String graph_type;

    private String description;

    private String name;

    private String md5sum;

    private String web_url;

    private String message_type;

    private String thumbnail_url;

    private String type;

    /**
     * Nested object in toJson output; a JSON string in toRubyJson output.
     */
    private MXChatMessageGraphBody body;

    /**
     * Only toJson emits this list; toRubyJson has no field for it.
     */
    private List<MXChatGraphUserAuth> userAuths;


    public String getApp_url() {
        return app_url;
    }

    public MXChatMessageGraphBody getBody() {
        return body;
    }

    public int getCreator_id() {
        return creator_id;
    }

    public String getDescription() {
        return description;
    }

    public String getGraph_type() {
        return graph_type;
    }

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getMd5sum() {
        return md5sum;
    }

    public String getMessage_type() {
        return message_type;
    }

    public String getName() {
        return name;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getSource_type() {
        return source_type;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public List<MXChatGraphUserAuth> getUserAuths() {
        return userAuths;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setBody(MXChatMessageGraphBody body) {
        this.body = body;
    }

    public void setCreator_id(int creator_id) {
        this.creator_id = creator_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGraph_type(String graph_type) {
        this.graph_type = graph_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setMd5sum(String md5sum) {
        this.md5sum = md5sum;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAuths(List<MXChatGraphUserAuth> userAuths) {
        this.userAuths = userAuths;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    /**
     * fastjson reads the getters, so keys follow the snake_case property names such as app_url and
     * image_url, and body and userAuths appear as nested JSON.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }

    /**
     * Builds a MXChatMessageGraphRuby copy field by field and serializes that. Any field added to
     * this class must also be copied here and in mergeToGraph, or it will be lost on the round
     * trip.
     */
    public String toRubyJson() {
        MXChatMessageGraphRuby ruby = new MXChatMessageGraphRuby();
        ruby.setId(id);
        ruby.setCreator_id(creator_id);
        ruby.setSource_id(source_id);
        ruby.setSource_type(source_type);
        ruby.setTitle(title);
        ruby.setUrl(url);
        ruby.setApp_url(app_url);
        ruby.setImage_url(image_url);
        ruby.setGraph_type(graph_type);
        ruby.setDescription(description);
        ruby.setName(name);
        ruby.setMd5sum(md5sum);
        ruby.setWeb_url(web_url);
        ruby.setMessage_type(message_type);
        ruby.setThumbnail_url(thumbnail_url);
        ruby.setType(type);
        // Serializes body first, then stores the text as a plain string. A body with size 3
        // therefore appears as "body":"{\"size\":3,...}" in the outer JSON, not as an object.
        ruby.setBody(JSON.toJSONString(getBody()));
        return JSON.toJSONString(ruby);
    }
}
