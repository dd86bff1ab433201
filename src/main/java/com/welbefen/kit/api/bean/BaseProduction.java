/*
 * Abstract serializable base for a record whose payload type is chosen by each subclass through
 * getData and setData. The shared fields are plain get/set properties, which fastjson reads and
 * writes through these accessors.
 */
package com.welbefen.kit.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public abstract  class BaseProduction<Data> implements Serializable {
    /**
     * This class has no payload field; each subclass decides where the data lives.
     */
    public  abstract Data getData();
    public  abstract  void  setData(Data data);

    private  String name;
    private  String description;
    private  int id;
    private  int integral;
    private  String advertisement;
    private  String surface;
    /**
     * fastjson binds this field to the JSON key "isDel" for both parsing and output, so JSON that
     * says isDel appears here as groupState.
     */
    @JSONField(name = "isDel")
    private  int groupState;
    private  String sid;
    private  int source;

    public String getAdvertisement() {
        return advertisement;
    }

    public String getDescription() {
        return description;
    }

    public int getGroupState() {
        return groupState;
    }

    public int getId() {
        return id;
    }

    public int getIntegral() {
        return integral;
    }

    public String getName() {
        return name;
    }

    public String getSid() {
        return sid;
    }

    public int getSource() {
        return source;
    }

    public String getSurface() {
        return surface;
    }

    public void setAdvertisement(String advertisement) {
        this.advertisement = advertisement;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupState(int groupState) {
        this.groupState = groupState;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }
}
