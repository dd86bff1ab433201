package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class MXCircleGroup implements Serializable {

    private int groupId;
    private String name;
    private String type;
    private boolean main;
    private boolean isUnLimitPost;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public boolean isUnLimitPost() {
        return isUnLimitPost;
    }

    public void setIsUnLimitPost(boolean isUnLimitPost) {
        this.isUnLimitPost = isUnLimitPost;
    }
}
