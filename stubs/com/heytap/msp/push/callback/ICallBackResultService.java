/* Stand-in for the HeyTap (OPPO) push SDK (not served): no OPPO push service here, so nothing registers and no token is reported. */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
}
