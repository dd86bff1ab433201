/*
 * Bean for the speaker of a message in a conversation, with ids, name, role, signature and several
 * extension flags. getAvatar_url builds a full address by joining the configured server host from
 * MXKit to the stored relative avatar path. getAvatar_urlForDB returns the raw stored path.
 * Cloneable through a shallow Object.clone copy, which works here because every field is a
 * primitive or an immutable String.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.Serializable;

/**
 * 描述：会话中发言消息的发言人的类型（员工，OCU）
 */
public class ConversationOCUOwner implements Serializable, Cloneable {
    /**
     * Fixed serial id, so serialized copies stay readable after fields change, as long as the
     * changes are compatible.
     */
    private static final long serialVersionUID = -8578771957672718652L;
    private int id;
    private int current_user_id;
    private int public_person_id;
    private String person_name;
    private int role_code;
    private String avatar_url;
    private String signature;
    /**
     * Filled by callers through setOcuID; nothing in this class computes it.
     */
    private String ocuID; // 本地根据 ocu 数据计算出来的 orgID + "_" + ocu.getID()
    private String displayOrder; // 本地根据 带显示的id+ocu+order计算出来的
    private String ocuType;
    /**
     * Like the flags below, this is set only through its setter and is 0 or false by default.
     */
    private int top_display_order; // OCU 扩展字段
    private int catalog_id; // OCU接口扩展字段
    private boolean catalog_notify; // OCU接口扩展字段
    private boolean following; // APP对接OS扩展 如果ocu是当前用户订阅的
    private boolean placeHolder; // 数据库他用 表明这个自动生成的ocusettings
    /**
     * Has a getter and setter but is not printed by toString.
     */
    private int sys_type;
    private boolean followed_by_current; // 社区字段 是否被当前 uid 关注

    /**
     * Object.clone copies every field as it stands. Since all fields are primitives or Strings,
     * the copy can change its fields without affecting the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Needs MXKit to be set up with a kit configuration before it is called, since the host comes
     * from there.
     */
    public String getAvatar_url() {
        // Null and empty paths both give null, so callers never get a bare host.
        if (avatar_url == null || "".equals(avatar_url)) {
            return null;
        }
        if (!avatar_url.startsWith(File.separator)) {
            return MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatar_url;
        }
        return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
    }

    /**
     * Returns the stored path without the host, for saving back to the database; setAvatar_url
     * takes the same raw form.
     */
    public String getAvatar_urlForDB() {
        return avatar_url;
    }

    public int getCatalog_id() {
        return catalog_id;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public int getId() {
        return id;
    }

    public String getOcuID() {
        return ocuID;
    }

    public String getOcuType() {
        return ocuType;
    }

    public String getPerson_name() {
        return person_name;
    }

    public int getPublic_person_id() {
        return public_person_id;
    }

    public int getRole_code() {
        return role_code;
    }

    public String getSignature() {
        return signature;
    }

    public int getSys_type() {
        return sys_type;
    }

    public int getTop_display_order() {
        return top_display_order;
    }

    public boolean isCatalog_notify() {
        return catalog_notify;
    }

    public boolean isFollowed_by_current() {
        return followed_by_current;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setCatalog_id(int catalog_id) {
        this.catalog_id = catalog_id;
    }

    public void setCatalog_notify(boolean catalog_notify) {
        this.catalog_notify = catalog_notify;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setFollowed_by_current(boolean followed_by_current) {
        this.followed_by_current = followed_by_current;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOcuID(String ocuID) {
        this.ocuID = ocuID;
    }

    public void setOcuType(String ocuType) {
        this.ocuType = ocuType;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public void setPlaceHolder(boolean placeHolder) {
        this.placeHolder = placeHolder;
    }

    public void setPublic_person_id(int public_person_id) {
        this.public_person_id = public_person_id;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSys_type(int sys_type) {
        this.sys_type = sys_type;
    }

    public void setTop_display_order(int top_display_order) {
        this.top_display_order = top_display_order;
    }

    @Override
    public String toString() {
        return "ConversationOCUOwner{" + "id=" + id + ", current_user_id=" + current_user_id + ", public_person_id="
                + public_person_id + ", person_name='" + person_name + '\'' + ", role_code=" + role_code
                + ", avatar_url='" + avatar_url + '\'' + ", signature='" + signature + '\'' + ", ocuID='" + ocuID + '\''
                + ", displayOrder='" + displayOrder + '\'' + ", ocuType='" + ocuType + '\'' + ", top_display_order="
                + top_display_order + ", catalog_id=" + catalog_id + ", catalog_notify=" + catalog_notify
                + ", following=" + following + ", placeHolder=" + placeHolder + ", followed_by_current="
                + followed_by_current + '}';
    }

}
