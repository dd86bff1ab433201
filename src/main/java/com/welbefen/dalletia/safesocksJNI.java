/*
 * Declares static native entry points for a local proxy service implemented outside Java. They
 * cover lifecycle calls to init, start, restart, stop and close the service, and setters for HTTP
 * headers, the URL whitelist, URL checking and a fixed IP address. Getters return the tunnel and
 * HTTP proxy ports and the token, and int-returning liveness probes and constant getters complete
 * the set. Each method is a direct native call with no checks on the Java side.
 */
package com.welbefen.dalletia;

public class safesocksJNI {
  public final static native int get_tunnel_proxy_port();
  public final static native int get_http_proxy_port();
  public final static native String get_token();
  public final static native String get_http_headers();
  public final static native void init_safesocks(String jarg1, int jarg2, String jarg3, int jarg4, int jarg5);
  /**
   * Takes one more trailing int than init_safesocks; the first five parameters have the same
   * String, int, String, int, int order.
   */
  public final static native void init_safesocks_ex(String jarg1, int jarg2, String jarg3, int jarg4, int jarg5, int jarg6);
  public final static native void start_safesocks();
  public final static native void set_fixed_IPAddress(String jarg1);
  public final static native void set_http_headers(String jarg1);
  public final static native void set_url_whitelist(String jarg1);
  public final static native void set_url_check(int jarg1);
  public final static native void delete_server_ip_cache();
  public final static native void restart_safesocks();
  public final static native void close_safesocks();
  public final static native void stop_safesocks();
  public final static native int is_tunnel_proxy_alive();
  public final static native int is_http_proxy_alive();
  public final static native int GUOJI_get();
  public final static native int GUOMI_get(); 
  public final static native int LOG_MAX_get();  
  public final static native int LOG_OFF_get();  
  public final static native int LOG_FATAL_get();  
  public final static native int LOG_ERROR_get();  
  public final static native int LOG_WARNING_get();  
  public final static native int LOG_INFO_get();  
  public final static native int LOG_INVALID_get();  
}
