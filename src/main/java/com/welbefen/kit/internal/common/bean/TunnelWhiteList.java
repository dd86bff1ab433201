/*
 * Wraps a list of TunnelWhite entries. The list starts empty and can be replaced through setList.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TunnelWhiteList implements Serializable {
    /**
     * Empty rather than null at first, but setList stores whatever reference it is given, null
     * included.
     */
    private List<TunnelWhite> list = new ArrayList<TunnelWhite>();

    public List<TunnelWhite> getList() {
        return list;
    }

    public void setList(List<TunnelWhite> list) {
        this.list = list;
    }
}
