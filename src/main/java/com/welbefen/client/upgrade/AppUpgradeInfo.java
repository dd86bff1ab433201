package com.welbefen.client.upgrade;

/**
 * An available upgrade of the client app, as the server describes it: the kit's upgrade
 * information, whose fields it holds.
 */
public class AppUpgradeInfo extends com.welbefen.kit.internal.common.bean.AppUpgradeInfo {
    private static final long serialVersionUID = 1L;
}
