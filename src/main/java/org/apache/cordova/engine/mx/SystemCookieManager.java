package org.apache.cordova.engine.mx;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.apache.cordova.ICordovaCookieManager;

class SystemCookieManager implements ICordovaCookieManager
{
  /**
   * The native implementation of the cookie manager for this platform.
   */
  private final CookieManager cookieManager;

  /**
   * The WebView that this cookie manager handles cookies for.
   */
  protected final WebView webView;

  /**
   * Creates a new cookie manager.
   * 
   * @param webView The WebView that this cookie manager handles cookies for.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SystemCookieManager(final WebView webView)
  {
    this.webView = webView;
    this.cookieManager = CookieManager.getInstance();

    // Accept cookies for file scheme URLs as well as third-party cookies in this WebView.
    CookieManager.setAcceptFileSchemeCookies(true);
    cookieManager.setAcceptCookie(true);
    cookieManager.setAcceptThirdPartyCookies(webView, true);
  }

  @Override
  public void clearCookies()
  {
    cookieManager.removeAllCookie();
  }

  @Override
  public void flush()
  {
    cookieManager.flush();
  }

  @Override
  public String getCookie(String url)
  {
    return cookieManager.getCookie(url);
  }

  @Override
  public void setCookie(final String url, final String value)
  {
    cookieManager.setCookie(url, value);
  }

  @Override
  public void setCookiesEnabled(final boolean value)
  {
    cookieManager.setAcceptCookie(value);
  }
}
