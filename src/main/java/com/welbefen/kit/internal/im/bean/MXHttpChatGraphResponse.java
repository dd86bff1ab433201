/*
 * Serializable response model for a graph request: the graph, a cloud file id and the current
 * user's auth value. Fields that the parsed data does not contain keep their defaults.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * graph接口响应.
 */
public class MXHttpChatGraphResponse implements Serializable {

    private MXChatMessageGraph graph;

    private String cloudFileId;

    /**
     * Starts at -1, so -1 also means the response did not carry this value.
     */
    private int userAuth = -1;// 个人对该云文件的授权值(包含查看/编辑等权限)

    public String getCloudFileId() {
        return cloudFileId;
    }

    public MXChatMessageGraph getGraph() {
        return graph;
    }

    public int getUserAuth() {
        return userAuth;
    }

    public void setCloudFileId(String cloudFileId) {
        this.cloudFileId = cloudFileId;
    }

    public void setGraph(MXChatMessageGraph graph) {
        this.graph = graph;
    }

    public void setUserAuth(int userAuth) {
        this.userAuth = userAuth;
    }
}
