/*
 * Serializable value for one upgrade offer, filled and read through plain getters and setters. No
 * setter checks or derives anything. So needUpgrade, mandatoryUpgrade and smartUpgrade hold only
 * what callers set, never a value computed from version_code or smart_url here.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * An available upgrade of the app or of an app-center app, as the server describes it. needUpgrade is
 * set only when the server offers a newer version code; smartUpgrade when it offers a patch (smart_url).
 */
public class AppUpgradeInfo implements Serializable {
    /**
     * A fixed serial version keeps stored or passed instances readable when the class changes
     * compatibly.
     */
    private static final long serialVersionUID = 1L;
    private String app_id;
    private String app_name;
    private String description;
    private String fingerprint;
    private long size;
    /**
     * The patch fields smart_size and smart_url sit beside the full-download size and upgrade_url,
     * so one offer can describe both downloads.
     */
    private long smart_size;
    private String smart_url;
    private String upgrade_url;
    /**
     * Kept as the given text; nothing here parses or compares it with version_code.
     */
    private String version;
    private int version_code;
    /**
     * Stored as text, not parsed into a date.
     */
    private String updateTime;
    /**
     * The flags default to false, so an instance whose flags were never set reports no upgrade,
     * not mandatory and no patch.
     */
    private boolean needUpgrade;
    private boolean mandatoryUpgrade;
    private boolean smartUpgrade;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSmart_size() {
        return smart_size;
    }

    public void setSmart_size(long smart_size) {
        this.smart_size = smart_size;
    }

    public String getSmart_url() {
        return smart_url;
    }

    public void setSmart_url(String smart_url) {
        this.smart_url = smart_url;
    }

    public String getUpgrade_url() {
        return upgrade_url;
    }

    public void setUpgrade_url(String upgrade_url) {
        this.upgrade_url = upgrade_url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public boolean isMandatoryUpgrade() {
        return mandatoryUpgrade;
    }

    public void setMandatoryUpgrade(boolean mandatoryUpgrade) {
        this.mandatoryUpgrade = mandatoryUpgrade;
    }

    public boolean isSmartUpgrade() {
        return smartUpgrade;
    }

    public void setSmartUpgrade(boolean smartUpgrade) {
        this.smartUpgrade = smartUpgrade;
    }
}
