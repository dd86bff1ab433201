/*
 * Holds a single configuration entry made of a key, a name, a string value and an integer id. All
 * accessors store or return the fields unchanged.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class ProductConfig implements Serializable {
    private String cfg_key;
    private String cfg_name;
    /**
     * The value stays a raw string. Callers must parse it themselves, and it is null until set.
     */
    private String cfg_value;
    private int id;

    public String getCfg_key() {
        return cfg_key;
    }

    public String getCfg_name() {
        return cfg_name;
    }

    public String getCfg_value() {
        return cfg_value;
    }

    public int getId() {
        return id;
    }

    public void setCfg_key(String cfg_key) {
        this.cfg_key = cfg_key;
    }

    public void setCfg_name(String cfg_name) {
        this.cfg_name = cfg_name;
    }

    public void setCfg_value(String cfg_value) {
        this.cfg_value = cfg_value;
    }

    public void setId(int id) {
        this.id = id;
    }
}
