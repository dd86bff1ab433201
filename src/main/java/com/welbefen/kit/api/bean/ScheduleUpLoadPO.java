package com.welbefen.kit.api.bean;

import org.apache.http.NameValuePair;

import java.util.List;

import java.io.Serializable;

public class ScheduleUpLoadPO implements Serializable {

    private List<NameValuePair> params;

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }
}
