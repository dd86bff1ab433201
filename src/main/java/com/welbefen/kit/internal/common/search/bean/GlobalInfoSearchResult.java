/*
 * Holds one section of the global search: its type, its name and its list of
 * GlobalSearchChildResult entries. It extends CardInfo and adds Serializable; the list stays null
 * until set.
 */
package com.welbefen.kit.internal.common.search.bean;

import java.io.Serializable;
import java.util.List;
import unnamed.CardInfo;

/**
 * A section of the global search: its type, name and the results found in it.
 */
public class GlobalInfoSearchResult extends CardInfo implements Serializable {
    /**
     * A free string; nothing here checks it.
     */
    private String type;
    private String name;
    private List<GlobalSearchChildResult> list;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GlobalSearchChildResult> getList() {
        return list;
    }

    public void setList(List<GlobalSearchChildResult> list) {
        this.list = list;
    }
}
