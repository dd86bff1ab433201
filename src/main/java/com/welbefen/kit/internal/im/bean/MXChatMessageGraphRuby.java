/*
 * Serializable flat copy of MXChatMessageGraph in which body is a JSON string, not an object, and
 * which has no userAuths field. MXChatMessageGraph.toRubyJson fills it, and mergeToGraph turns it
 * back into a graph by copying the same scalar fields and parsing body. toJson serializes it as
 * stored, so body appears in the output as an escaped string.
 */
package com.welbefen.kit.internal.im.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class MXChatMessageGraphRuby implements Serializable {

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
     * Must hold JSON text in the shape of MXChatMessageGraphBody, because mergeToGraph parses it
     * into that class.
     */
    private String body;// json对象

    public String getApp_url() {
        return app_url;
    }

    public String getBody() {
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

    public String getWeb_url() {
        return web_url;
    }

    /**
     * 转换为图文消息对象, body 由 json 字符串解析.
     */
    public MXChatMessageGraph mergeToGraph() {
        // A new graph is built on each call, so changes to the result do not reach this object;
        // its userAuths stays null.
        MXChatMessageGraph graph = new MXChatMessageGraph();
        graph.setId(id);
        graph.setCreator_id(creator_id);
        graph.setSource_id(source_id);
        graph.setSource_type(source_type);
        graph.setTitle(title);
        graph.setUrl(url);
        graph.setApp_url(app_url);
        graph.setImage_url(image_url);
        graph.setGraph_type(graph_type);
        graph.setDescription(description);
        graph.setName(name);
        graph.setMd5sum(md5sum);
        graph.setWeb_url(web_url);
        graph.setMessage_type(message_type);
        graph.setThumbnail_url(thumbnail_url);
        graph.setType(type);
        // fastjson maps keys onto MXChatMessageGraphBody setters by property name. A key with no
        // matching property is ignored, and a missing status key leaves that class's default of 1.
        graph.setBody(JSON.parseObject(body,MXChatMessageGraphBody.class));
        return graph;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setBody(String body) {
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

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    /**
     * The body string is written as a string value, so the result nests escaped JSON text.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
