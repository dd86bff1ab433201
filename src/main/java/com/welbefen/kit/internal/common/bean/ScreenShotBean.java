/*
 * Holds the state of one captured file: its path, a video or preview flag, time and location
 * strings, app name, uuid, uploaded id, user id, an audit flag and a retry count. It has getters
 * and setters only and, unlike most neighbouring types, does not implement Serializable.
 */
package com.welbefen.kit.internal.common.bean;

public class ScreenShotBean {
    private String absolutePath;

    /**
     * The boolean setters drop the 'is' prefix (setVideo, setPreviewFile, setAudited), matching
     * standard bean naming for the getters isVideo, isPreviewFile and isAudited.
     */
    private boolean isVideo;

    private boolean isPreviewFile;

    private String currentTimeString;

    private String screenLocation;

    private String appName;

    private String uuid;

    /**
     * Null until setUploadedFileId is called, so callers can use null to mean no id has been
     * recorded.
     */
    private String uploadedFileId;

    /**
     * Defaults to 0 when never set.
     */
    private int currentUserID;

    private boolean isAudited;

    /**
     * Starts at 0. This class never increments it; only setReuploadTimes changes it.
     */
    private int reuploadTimes;

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getAppName() {
        return appName;
    }

    public String getCurrentTimeString() {
        return currentTimeString;
    }

    public int getCurrentUserID() {
        return currentUserID;
    }

    public int getReuploadTimes() {
        return reuploadTimes;
    }

    public String getScreenLocation() {
        return screenLocation;
    }

    public String getUploadedFileId() {
        return uploadedFileId;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isAudited() {
        return isAudited;
    }

    public boolean isPreviewFile() {
        return isPreviewFile;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAudited(boolean audited) {
        isAudited = audited;
    }

    public void setCurrentTimeString(String currentTimeString) {
        this.currentTimeString = currentTimeString;
    }

    public void setCurrentUserID(int currentUserID) {
        this.currentUserID = currentUserID;
    }

    public void setPreviewFile(boolean previewFile) {
        isPreviewFile = previewFile;
    }

    public void setReuploadTimes(int reuploadTimes) {
        this.reuploadTimes = reuploadTimes;
    }

    public void setScreenLocation(String screenLocation) {
        this.screenLocation = screenLocation;
    }

    public void setUploadedFileId(String uploadedFileId) {
        this.uploadedFileId = uploadedFileId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }
}
