/*
 * Wraps the system WebView's client-certificate request in Cordova's ICordovaClientCertRequest, so
 * plugins can answer a certificate prompt without depending on android.webkit types. Each method
 * passes the call straight through to the wrapped request.
 */
package org.apache.cordova.engine.mx;

import android.webkit.ClientCertRequest;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.cordova.ICordovaClientCertRequest;

/**
 * 把系统WebView的客户端证书请求交给Cordova插件
 */
class SystemCordovaClientCertRequest implements ICordovaClientCertRequest {

    /**
     * The request the web view raised; a plugin settles it with one of proceed, ignore or cancel.
     */
    private final ClientCertRequest request;

    SystemCordovaClientCertRequest(ClientCertRequest request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        request.cancel();
    }

    @Override
    public String getHost() {
        return request.getHost();
    }

    @Override
    public String[] getKeyTypes() {
        return request.getKeyTypes();
    }

    @Override
    public int getPort() {
        return request.getPort();
    }

    @Override
    public Principal[] getPrincipals() {
        return request.getPrincipals();
    }

    @Override
    public void ignore() {
        request.ignore();
    }

    @Override
    public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
        request.proceed(privateKey, chain);
    }
}
