/*
 * Pairs a version number with a list of integers and can turn itself into JSON text through
 * fastjson.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

public class StickyConversation implements Serializable {
    private long version;
    private List<Integer> data;

    /**
     * Leaves version at 0 and data null.
     */
    public StickyConversation(){
    }
    public StickyConversation(long version, List<Integer> data){
        this.version = version;
        this.data = data;
    }
    public List<Integer> getData() {
        return data;
    }

    public long getVersion() {
        return version;
    }

    public void setData(List<Integer> data) {
        this.data = data;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * fastjson serializes through the getters, so the output has the keys data and version. A null
     * data list is left out by default.
     */
    public String toJson(){
        return JSON.toJSONString(this);
    }
}
