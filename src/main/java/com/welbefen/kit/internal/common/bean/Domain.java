/*
 * Holds one domain record as plain Serializable fields with getters and setters. Two booleans
 * control its membership state: domainCanJoined starts true and can_exit starts false. No field is
 * checked or derived from another, and timestamps stay as raw strings.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class Domain implements Serializable{

    /**
     * An explicit serialization id keeps earlier serialized instances readable after field
     * changes, as long as this value stays the same.
     */
    private static final long serialVersionUID = -5873515295487222752L;

    /**
     * Both timestamps are stored as text with no parsing or format check.
     */
    private String created_at;

    private String custom_number;

    private String description ;

    private String domain_type;

    /**
     * id, network_id and parent_id default to 0 when the source leaves them out.
     */
    private int id;

    private String name;

    private int network_id;

    private int parent_id;

    private String photo_url;

    private String serial_number;

    private String updated_at;

    /**
     * Defaults to true, so a domain counts as joinable unless a caller clears it.
     */
    private boolean domainCanJoined = true;
    /**
     * Defaults to false, the opposite starting state to domainCanJoined.
     */
    private boolean can_exit;


    public String getCreated_at() {
        return this.created_at;
    }

    public String getCustom_number() {
        return this.custom_number;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDomain_type() {
        return this.domain_type;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getNetwork_id() {
        return this.network_id;
    }

    public int getParent_id() {
        return this.parent_id;
    }

    public String getPhoto_url() {
        return this.photo_url;
    }

    public String getSerial_number() {
        return this.serial_number;
    }

    public String getUpdated_at() {
        return this.updated_at;
    }

    public boolean isDomainCanJoined() {
        return domainCanJoined;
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

    public void setDomainCanJoined(boolean domainCanJoined) {
        this.domainCanJoined = domainCanJoined;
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

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
