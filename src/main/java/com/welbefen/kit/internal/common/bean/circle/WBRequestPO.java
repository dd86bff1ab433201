/*
 * Pairs a join request's target with the network it concerns; both references are stored as given
 * and stay null until set.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;

/**
 * A request to join a network or group.
 */
public class WBRequestPO extends AbstractPO {
    /**
     * Uses the same WBTargetPO type as notification targets.
     */
    private WBTargetPO targetPO;
    private WBNetworkPO networkPO;

    public WBTargetPO getTargetPO() {
        return targetPO;
    }

    public void setTargetPO(WBTargetPO targetPO) {
        this.targetPO = targetPO;
    }

    public WBNetworkPO getNetworkPO() {
        return networkPO;
    }

    public void setNetworkPO(WBNetworkPO networkPO) {
        this.networkPO = networkPO;
    }
}
