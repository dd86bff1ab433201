package com.dalletia.proxy.sockslib.client;

import com.dalletia.proxy.sockslib.common.SocksException;
import com.dalletia.proxy.sockslib.common.methods.SocksMethod;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * Offers the methods to the SOCKS server and returns the one it selects.
 */
public interface SocksMethodRequester {
    SocksMethod doRequest(List<SocksMethod> methodList, Socket socket, int socksVersion) throws SocksException, IOException;
}
