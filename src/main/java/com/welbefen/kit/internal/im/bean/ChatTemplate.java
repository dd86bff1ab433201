/*
 * Serializable bean for a chat template. It holds display text (name, describe, detail title and
 * info), icon and detail photo references, an int id, network id and sort number, status, type and
 * type name, a secrecy flag, and a list of ChatTemplateDesDetail entries. Three public string
 * constants name the template kinds noted beside them.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so renaming, adding or retyping a field changes the computed
 * one and breaks reading earlier serialized instances.
 */
public class ChatTemplate implements Serializable {

    /**
     * The values are case-sensitive strings. Compare them with equals against these constants, not
     * with ==.
     */
    public static final String             PRESENT_TEMPLATE = "PresetTemplate";          //预设模板
    public static final String             REGULAR_TEMPLATE = "RegularTemplate";        //标准模板
    public static final String             CUSTOM_TEMPLATE  = "CustomTemplate";        //定制模板

    private String                         describe;
    private String                         detail_info;
    /**
     * Each entry carries its own title, info and photo fields, separate from this object's
     * top-level detail_title, detail_info and detail_photo_urls. The list is kept as given.
     */
    private List<ChatTemplateDesDetail>    detail_page_explains;
    /**
     * Held as one String; this class does no parsing of it.
     */
    private String                         detail_photo_urls;
    private String                         detail_title;
    private String                         icon_photo_id;
    private String                         icon_url;
    /**
     * id, network_id and sort_number are ints that read 0 until set.
     */
    private int                            id;
    private boolean                        is_secrecy;
    private String                         name;
    private int                            network_id;
    private int                            sort_number;
    private String                         status;
    private String                         type;
    private String                         type_name;

    public String getDescribe() {
        return describe;
    }

    public String getDetail_info() {
        return detail_info;
    }

    public List<ChatTemplateDesDetail> getDetail_page_explains() {
        return detail_page_explains;
    }

    public String getDetail_photo_urls() {
        return detail_photo_urls;
    }

    public String getDetail_title() {
        return detail_title;
    }

    public String getIcon_photo_id() {
        return icon_photo_id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public int getSort_number() {
        return sort_number;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getType_name() {
        return type_name;
    }

    /**
     * Named isIs_secrecy after the is_secrecy field, so bean introspection reports a property
     * called is_secrecy.
     */
    public boolean isIs_secrecy() {
        return is_secrecy;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDetail_info(String detail_info) {
        this.detail_info = detail_info;
    }

    public void setDetail_page_explains(List<ChatTemplateDesDetail> detail_page_explains) {
        this.detail_page_explains = detail_page_explains;
    }

    public void setDetail_photo_urls(String detail_photo_urls) {
        this.detail_photo_urls = detail_photo_urls;
    }

    public void setDetail_title(String detail_title) {
        this.detail_title = detail_title;
    }

    public void setIcon_photo_id(String icon_photo_id) {
        this.icon_photo_id = icon_photo_id;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_secrecy(boolean is_secrecy) {
        this.is_secrecy = is_secrecy;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public void setSort_number(int sort_number) {
        this.sort_number = sort_number;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
