/*
 * Holds one domain record as flat fields with plain getters and setters, no validation and Java
 * defaults (0, null, false) for anything not set. No serialVersionUID is declared, so the JVM
 * derives one from the class shape. Any change to the fields therefore changes that id and stops
 * older serialized data from being read back.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * Plain bean. It is Serializable, so an MXCurrentUser holding it can be serialized.
 */
public class MXDomain implements Serializable {

    private int id;
    private String domain_type;
    /**
     * Defaults to 0 when unset, and nothing here tells a missing parent apart from a parent whose
     * id is 0.
     */
    private int parent_id;
    private String name;

    private String custom_number;
    private String photo_url;
    private String description;

    private boolean can_exit;

    /**
     * Both timestamps are kept as raw strings; no parsing or format check happens here.
     */
    private String created_at;
    private String updated_at;

    /**
     * Links to a network only by int id, not by object reference.
     */
    private int network_id;

    public String getCreated_at() {
        return created_at;
    }

    public String getCustom_number() {
        return custom_number;
    }

    public String getDescription() {
        return description;
    }

    public String getDomain_type() {
        return domain_type;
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

    public int getParent_id() {
        return parent_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public boolean isCan_exit() {
        return can_exit;
    }

    public void setCan_exit(boolean can_exit) {
        this.can_exit = can_exit;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCustom_number(String custom_number) {
        this.custom_number = custom_number;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomain_type(String domain_type) {
        this.domain_type = domain_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
