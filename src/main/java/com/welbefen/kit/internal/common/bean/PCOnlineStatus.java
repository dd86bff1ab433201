/*
 * Holds three independent online flags, one each for pc, web and pad. The flags default to false
 * and are set only through their setters. toString prints all three.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class PCOnlineStatus implements Serializable {
    /**
     * A fixed serialVersionUID keeps already-serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -3646001326623994871L;
    private boolean pc_online;
    private boolean web_online;
    private boolean pad_online;

    public boolean isPad_online() {
        return pad_online;
    }

    public boolean isPc_online() {
        return pc_online;
    }

    public boolean isWeb_online() {
        return web_online;
    }

    public void setPad_online(boolean pad_online) {
        this.pad_online = pad_online;
    }

    public void setPc_online(boolean pc_online) {
        this.pc_online = pc_online;
    }

    public void setWeb_online(boolean web_online) {
        this.web_online = web_online;
    }

    @Override
    public String toString() {
        // Prints the flags in the order pc, web, pad, for example PCOnlineStatus{pc_online=true,
        // web_online=false, pad_online=false}.
        return "PCOnlineStatus{" +
                "pc_online=" + pc_online +
                ", web_online=" + web_online +
                ", pad_online=" + pad_online +
                '}';
    }
}
