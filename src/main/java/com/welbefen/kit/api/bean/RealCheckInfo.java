/*
 * Carries one identity-document check as plain strings: identifiers that link the document, the
 * pending task and the owner, the owner's details, two separate status values, and three photo
 * fields. Every value is set and read through accessors with no parsing or validation.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * 轻令牌实名认证相关信息
 */
public class RealCheckInfo implements Serializable {

    // 对应服务器上证件的id
    private String chkUUID;
    // 代办任务中对应的UUID
    private String uuid;
    // 证件对应的拥有者id
    private String clientUUID;
    // 拥有者身份证号
    private String certificateNo;
    // 拥有者姓名
    private String clientName;
    // 验真状态
    private String status;
    // 请求验真的网关给的状态
    private String chkStatus;

    // 证件的相关照片
    private String frontPhoto;
    private String reversePhoto;
    private String handPhoto;


    /**
     * Declares the no-argument form explicitly, so reflective builders can still create instances
     * if another constructor is added.
     */
    public RealCheckInfo() {

    }

    /**
     * Like every getter here, it returns the stored string unchanged, which is null until the
     * matching setter runs.
     */
    public String getCertificateNo() {

        return certificateNo;
    }

    public String getChkStatus() {

        return chkStatus;
    }

    public String getChkUUID() {

        return chkUUID;
    }

    public String getClientName() {

        return clientName;
    }

    public String getClientUUID() {

        return clientUUID;
    }

    public String getFrontPhoto() {

        return frontPhoto;
    }

    public String getHandPhoto() {

        return handPhoto;
    }

    public String getReversePhoto() {

        return reversePhoto;
    }

    public String getStatus() {

        return status;
    }

    public String getUuid() {

        return uuid;
    }

    public void setCertificateNo(String certificateNo) {

        this.certificateNo = certificateNo;
    }

    /**
     * Writes only the gateway status. The separate status field is not touched, so the two can
     * disagree.
     */
    public void setChkStatus(String chkStatus) {

        this.chkStatus = chkStatus;
    }

    public void setChkUUID(String chkUUID) {

        this.chkUUID = chkUUID;
    }

    public void setClientName(String clientName) {

        this.clientName = clientName;
    }

    public void setClientUUID(String clientUUID) {

        this.clientUUID = clientUUID;
    }

    public void setFrontPhoto(String frontPhoto) {

        this.frontPhoto = frontPhoto;
    }

    public void setHandPhoto(String handPhoto) {

        this.handPhoto = handPhoto;
    }

    public void setReversePhoto(String reversePhoto) {

        this.reversePhoto = reversePhoto;
    }

    /**
     * Stores the status as free text; there is no enum, so any comparison must match the exact
     * string used by the producer.
     */
    public void setStatus(String status) {

        this.status = status;
    }

    public void setUuid(String uuid) {

        this.uuid = uuid;
    }
}
