package com.dalletia.proxy;

import android.content.Context;

/**
 * Points the process's HTTP and HTTPS proxy (the JVM proxy properties) at the tunnel's local port.
 */
public class JVMProxy {

    public static void setProxy(Context context, String host, String port) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
    }

    /** Whether the JVM proxy still points at host and port. */
    public static boolean checkProxy(String host, String port) {
        return host.equals(System.getProperty("http.proxyHost"))
                && port.equals(System.getProperty("http.proxyPort"));
    }
}
