/*
 * Holds one HTTP response. Header, status code, URL and body bytes come from the constructor, and
 * request time, response time and status message are set later.
 */
package unnamed;

import com.alipay.android.phone.mrpc.core.HttpUrlHeader;

public final class HttpResponseData extends com.alipay.android.phone.mrpc.core.u
{
  private HttpUrlHeader header;
  private int statusCode;
  private String url;
  private String statusMessage;
  private long requestTime;
  private long responseTime;

  public HttpResponseData(HttpUrlHeader header, int statusCode, String url, byte[] resData)
  {
    this.header = header;
    this.statusCode = statusCode;
    this.url = url;
    // The body bytes are kept in the inherited field a, not in a field of this class.
    this.a = resData;
  }

  public final HttpUrlHeader getHeader()
  {
    return this.header;
  }

  public final void setRequestTime(long requestTime)
  {
    this.requestTime = requestTime;
  }

  public final void setStatusMessage(String statusMessage)
  {
    this.statusMessage = statusMessage;
  }

  public final void setResponseTime(long responseTime)
  {
    this.responseTime = responseTime;
  }
}
