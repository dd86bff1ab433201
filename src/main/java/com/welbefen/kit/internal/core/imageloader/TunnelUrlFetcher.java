package com.welbefen.kit.internal.core.imageloader;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers (token, network id) that image requests to the server carry; ImageLoader.checkModel
 * adds them to every http(s) image address.
 */
public class TunnelUrlFetcher {

    public static volatile Map<String, String> requestHeaders = new HashMap<>();
}
