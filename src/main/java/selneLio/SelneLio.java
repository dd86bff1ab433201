/*
 * Java binding to a native Go library through gomobile's Seq runtime: the static native methods
 * are the entry points for initialization, login and logout, URL and UA white lists, status, ping
 * and the proxy ports. The nested proxy classes stand for Go-side objects that implement
 * RequestHandler, DalletiaConfig, HostInformation or EventHandler; each keeps the reference number
 * it was built with and registers itself with Seq, and its native methods run on the Go side. The
 * static initializer runs Seq.touch() and then _init() the first time the class is used, which
 * touch() lets a caller trigger early.
 */
package selneLio;

import go.Seq;

public abstract class SelneLio
{
  /**
   * Abstract class with a private constructor: it is never instantiated and is used only through
   * its static members.
   */
  private SelneLio()
  {
  }
  
  /**
   * Java face of a Go object that implements RequestHandler; the native handlerRequestResult call
   * goes to the Go side.
   */
  private static final class proxyRequestHandler implements Seq.Proxy, RequestHandler
  {
    /**
     * Go reference number identifying the wrapped object; fixed for the proxy's lifetime.
     */
    private final int refnum;
    
    proxyRequestHandler(int refnum)
    {
      this.refnum = refnum;
      // Registers this wrapper with Seq under refnum as soon as it is built.
      Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Adds a Go reference for refnum and returns the number, for handing this proxy back across
     * the boundary.
     */
    public final int incRefnum()
    {
      Seq.incGoRef(this.refnum, this);
      return this.refnum;
    }
    
    public native void handlerRequestResult(long status, byte[] requestResult);
  }
  
  /**
   * Same refnum scheme as proxyRequestHandler; every getter is native, so each value is read from
   * the Go object at call time.
   */
  private static final class proxyDalletiaConfig implements Seq.Proxy, DalletiaConfig
  {
    private final int refnum;
    
    proxyDalletiaConfig(int refnum)
    {
      this.refnum = refnum;
      Seq.trackGoRef(refnum, this);
    }
    
    public final int incRefnum()
    {
      Seq.incGoRef(this.refnum, this);
      return this.refnum;
    }

    @Override
    public native long getTunnelOption();

    @Override
    public native boolean getSocks5Auth();

    @Override
    public native boolean getPortKnock();

    @Override
    public native boolean getForbiddenPrivateEncryption();

    @Override
    public native String getServerAddr();

    @Override
    public native String getAlternativeServerAddr1();

    @Override
    public native String getAlternativeServerAddr2();

    @Override
    public native String getPublicPemBase64();

    @Override
    public native String getClientID();

    @Override
    public native String getClientSecret();

    @Override
    public native String getCA();

    @Override
    public native String getLogDir();

    @Override
    public native boolean getLogEncryptEnable();

    @Override
    public native boolean getHttpProxyIsOpen();

    @Override
    public native boolean getHttpProxyPwdSupport();

    @Override
    public native long getTunnelInitTimeOut();

    @Override
    public native long getSingleShakeTimeOut();

    @Override
    public native String getVersionName();

    @Override
    public native long getVersionCode();
  }
  
  /**
   * Same refnum scheme; the host details are all native getters answered by the Go object.
   */
  private static final class proxyHostInformation implements Seq.Proxy, HostInformation
  {

    private final int refnum;
    
    proxyHostInformation(int refnum)
    {
      this.refnum = refnum;
      Seq.trackGoRef(refnum, this);
    }
    
    public final int incRefnum()
    {
      Seq.incGoRef(this.refnum, this);
      return this.refnum;
    }
    
    public native String getHostName();

    public native String getOS();

    public native String getOSVersion();

    public native String getKernelVersion();

    public native String getKernelArch();

    public native String getPlatform();

    public native String getUUID();
  }
  
  /**
   * Same refnum scheme; handleEvent passes an event type and raw byte content to the Go object.
   */
  private static final class proxyEventHandler implements Seq.Proxy, EventHandler
  {
    private final int refnum;
    
    proxyEventHandler(int refnum)
    {
      this.refnum = refnum;
      Seq.trackGoRef(refnum, this);
    }
    
    public final int incRefnum()
    {
      Seq.incGoRef(this.refnum, this);
      return this.refnum;
    }
    
    public native void handleEvent(String eventType, byte[] content);
  }

  public static final long PROXY_INIT_TIME_OUT = 1000L;

  public static final long GetWhiteListNil = 405L;

  public static native void helloMobileSDK();

  public static native String getDemo();

  public static native void setDemo(String demo);

  public static native String generateRandomString(long length) throws Exception;

  /**
   * Takes implementations of the three callback and settings interfaces and returns a String from
   * the Go side.
   */
  public static native String dalletiaInit(EventHandler handler, DalletiaConfig config, HostInformation hostInfo);

  public static native String dalletiaClientInstanceInit();

  public static native void dalletiaLogin(String username, String password, RequestHandler requestHandler);

  public static native void dalletiaLoginExtra(String clientID, String clientSecret, String extra, RequestHandler requestHandler);

  public static native void dalletiaLoginByCode(
          String authorizationCode,
          String deviceID,
          String thirdPartyAPPID,
          String thirdPartyBackendURL,
          String tempKey,
          String accessTokenName,
          long timeoutMs,
          RequestHandler requestHandler
  );

  public static native String dalletiaLogout(RequestHandler requestHandler);

  public static native void mxTunnelClientSideLog(String clientSideLog);

  public static native String getDalletiaConfigStr();

  public static native void dalletiaSetUrlCheck(boolean isOpenCheck);

  public static native String dalletiaSetUaWhiteList(String uaWhiteList);

  public static native void dalletiaSetUrlWhiteList(String urlWhiteList);

  public static native boolean getStatus();

  public static native String confirmDalletiaStart();

  public static native void minSetHttpHeader(String httpHeader);

  public static native void dalleTiaRestart();

  public static native String sdpPing();

  public static native boolean sdpPingSuccess();

  public static native String getSock5ProxyPort();

  public static native String getHTTPProxyPort();
  
  /**
   * Empty on purpose: calling it makes the JVM run this class's static initializer, and so the
   * native setup, if it has not run yet.
   */
  public static void touch() {}
  
  private static native void _init();
  
  static {
    // Seq is initialized first so its runtime is ready before this package's native _init runs.
    Seq.touch();
    _init();
  }
}
