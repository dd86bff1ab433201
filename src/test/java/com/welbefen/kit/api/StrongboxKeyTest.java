package com.welbefen.kit.api;

import static org.junit.Assert.assertEquals;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import localserver.StrongboxApis;

import org.junit.Test;

/**
 * Job 55, its key: the strongbox key the server gives the user is kept where the box's message
 * encryption reads it.
 */
public class StrongboxKeyTest extends SignedIn {

    @Test
    public void theServersKeyIsKeptForTheBox() throws Exception {
        MXAPI api = MXAPI.getInstance(app);
        api.getSafetyDepositBoxRandomCode(app, MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getNetwork_id());
        String key = "randomcode_" + MXCacheManager.getInstance().getCurrentUser().getAccount_id();
        String kept = waitFor(() -> api.getValue(app, key));
        assertEquals(StrongboxApis.randomCode(server, 1002), kept);
    }
}
