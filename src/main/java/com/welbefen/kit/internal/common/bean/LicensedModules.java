/*
 * Records which modules are switched on, with one boolean per module plus a nested AppsBean for
 * app-level switches such as video chat. Every flag is false until its setter runs, so a module
 * counts as off unless it was set explicitly.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class LicensedModules implements Serializable {
    private boolean mxpp;
    private boolean im;
    private boolean mail;
    private boolean tunnel;
    private boolean work_circle;
    private boolean appstore;
    /**
     * Null until setApps is called, so reading getApps().isApp_video_chat() needs a null check
     * first.
     */
    private AppsBean apps;

    public AppsBean getApps() {
        return apps;
    }

    public boolean isAppstore() {
        return appstore;
    }

    public boolean isIm() {
        return im;
    }

    public boolean isMail() {
        return mail;
    }

    public boolean isMxpp() {
        return mxpp;
    }

    public boolean isTunnel() {
        return tunnel;
    }

    public boolean isWork_circle() {
        return work_circle;
    }

    public void setApps(AppsBean apps) {
        this.apps = apps;
    }

    public void setAppstore(boolean appstore) {
        this.appstore = appstore;
    }

    public void setIm(boolean im) {
        this.im = im;
    }

    public void setMail(boolean mail) {
        this.mail = mail;
    }

    public void setMxpp(boolean mxpp) {
        this.mxpp = mxpp;
    }

    public void setTunnel(boolean tunnel) {
        this.tunnel = tunnel;
    }

    public void setWork_circle(boolean work_circle) {
        this.work_circle = work_circle;
    }

    /**
     * Static, so it can be created on its own without an outer LicensedModules instance; its one
     * flag also starts false.
     */
    public static class AppsBean {
        private boolean app_video_chat;

        public boolean isApp_video_chat() {
            return app_video_chat;
        }

        public void setApp_video_chat(boolean app_video_chat) {
            this.app_video_chat = app_video_chat;
        }
    }
}
