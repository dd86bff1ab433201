/*
 * Getter-only settings for the native library: server addresses, client credentials and keys,
 * logging, proxy, timeout and version values. SelneLio.dalletiaInit takes an implementation, and
 * SelneLio's private proxy class implements it with native methods backed by a Go-side object.
 */
package selneLio;

public abstract interface DalletiaConfig {
    public abstract long getTunnelOption();

    public abstract boolean getSocks5Auth();

    public abstract boolean getPortKnock();

    public abstract boolean getForbiddenPrivateEncryption();

    public abstract String getServerAddr();

    public abstract String getAlternativeServerAddr1();

    public abstract String getAlternativeServerAddr2();

    public abstract String getPublicPemBase64();

    public abstract String getClientID();

    public abstract String getClientSecret();

    public abstract String getCA();

    public abstract String getLogDir();

    public abstract boolean getLogEncryptEnable();

    public abstract boolean getHttpProxyIsOpen();

    public abstract boolean getHttpProxyPwdSupport();

    public abstract long getTunnelInitTimeOut();

    public abstract long getSingleShakeTimeOut();

    public abstract String getVersionName();

    public abstract long getVersionCode();
}
