/*
 * Describes one workbench: its ids, name, owning app, network, visibility, status, priority and
 * preview image. Identity rests on workbenchId, appId and networkId alone; equals and hashCode
 * ignore every other field. The object can be printed as JSON through fastjson or summarised
 * through toString.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Objects;

public class WorkbenchInfo implements Serializable {


    private String workbenchId;

    private String workbenchName;

    private String appId;

    private int networkId;

    /**
     * Because the getter is isShow() and the setter is setShow, the bean property is named show,
     * not isShow, for getter-based tools such as fastjson.
     */
    private boolean isShow;


    private int workbenchStatus;

    private int workbenchPriority;

    private String previewImage;


    /**
     * Only the three identity fields are compared, so entries with id w1, app a1 and network 3 are
     * equal even when their names, status, priority or visibility differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WorkbenchInfo that = (WorkbenchInfo) o;

        // that.networkId is autoboxed before the comparison, so the result is the same as
        // comparing the two int values with ==.
        return Objects.equals(workbenchId, that.workbenchId) &&
                Objects.equals(appId, that.appId) &&
                Integer.valueOf(networkId).equals(that.networkId);
    }

    public String getAppId() {
        return appId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getWorkbenchId() {
        return workbenchId;
    }

    public String getWorkbenchName() {
        return workbenchName;
    }

    public int getWorkbenchPriority() {
        return workbenchPriority;
    }

    public int getWorkbenchStatus() {
        return workbenchStatus;
    }

    /**
     * Uses the same three fields as equals, so editing the name, status or priority never changes
     * the hash of an entry already in a set.
     */
    @Override
    public int hashCode() {

        return Objects.hash(workbenchId, appId, networkId);
    }

    public boolean isShow() {
        return isShow;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setWorkbenchId(String workbenchId) {
        this.workbenchId = workbenchId;
    }

    public void setWorkbenchName(String workbenchName) {
        this.workbenchName = workbenchName;
    }

    public void setWorkbenchPriority(int workbenchPriority) {
        this.workbenchPriority = workbenchPriority;
    }

    public void setWorkbenchStatus(int workbenchStatus) {
        this.workbenchStatus = workbenchStatus;
    }

    /**
     * fastjson builds the text from the getters, so every property with a getter is included, show
     * among them.
     */
    public String toJSON() {
        return JSON.toJSONString(this);
    }

    @Override
    public String toString() {
        // Leaves out status, priority and previewImage.
        return "WorkbenchInfo{" +
                "workbenchId='" + workbenchId + '\'' +
                ", workbenchName='" + workbenchName + '\'' +
                ", appId='" + appId + '\'' +
                ", networkId=" + networkId +
                ", isShow=" + isShow +
                '}';
    }
}
