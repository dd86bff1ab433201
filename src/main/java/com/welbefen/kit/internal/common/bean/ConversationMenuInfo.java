/*
 * A serializable entry for a conversation menu. It is created either around a resource id or from
 * an AppInfo whose name and avatar it copies. The avatar getter turns stored relative paths into
 * full addresses on the configured server host.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

import java.io.Serializable;

public class ConversationMenuInfo implements Serializable {

    private static final long serialVersionUID = 4649879986335686418L;

    private int id;

    private String name;

    private String type;

    private boolean followed_by_current;

    private String ocuId;

    private String avatar_url;

    private int resId;

    private AppInfo appInfo;

    public ConversationMenuInfo(){}

    /**
     * Only resId is set here. The other fields stay null, 0 or false until their setters run.
     */
    public ConversationMenuInfo(int resId){
        this.resId = resId;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * appInfo is dereferenced at once, so it must be non-null. This setter overwrites name and
     * avatar_url, so a later setName or setAvatar_url wins over it. A non-empty flipper avatar is
     * chosen before the plain avatar.
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        name = appInfo.getName();
        String url = this.appInfo.getFlipper_avatar_url();
        if(!TextUtils.isEmpty(url)){
            avatar_url = url;
        }else{
            avatar_url = this.appInfo.getAvatar_url();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public boolean isFollowed_by_current() {
        return followed_by_current;
    }

    public void setFollowed_by_current(boolean followed_by_current) {
        this.followed_by_current = followed_by_current;
    }

    public String getOcuId() {
        return ocuId;
    }

    public void setOcuId(String ocuId) {
        this.ocuId = ocuId;
    }

    public String getAvatar_url() {
        // A value starting with "http" is returned as is. For example, "/a.png" becomes the server
        // host followed by "/a.png". Null or empty values come back unchanged, and the field
        // itself is never rewritten.
        if (avatar_url != null && !"".equals(avatar_url)) {
            return avatar_url.startsWith("http") ? avatar_url : MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
        }
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
