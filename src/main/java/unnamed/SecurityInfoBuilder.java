/*
 * Builds a string map of app fields keyed AA1 to AA6: the package name, the result of
 * com.alipay.sdk.m.a0.a.a(context), a fixed SDK name and version label, and the payload's
 * appchannel.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class SecurityInfoBuilder {

    /**
     * Static synchronized, so concurrent calls run one at a time on the class lock.
     */
    public static synchronized Map<String,String> buildSecurityInfo(final Context context,
                                                                    final Map<String, String> payload) {
        // Passes an empty string as the fallback for appchannel.
        String appchannel = MapValues.getString(payload, "appchannel", "");

        final Map<String,String> securityInfo = new HashMap<String, String>();

        securityInfo.put("AA1", context.getPackageName());
        com.alipay.sdk.m.a0.a.a();
        securityInfo.put("AA2", com.alipay.sdk.m.a0.a.a(context));
        securityInfo.put("AA3", "APPSecuritySDK-ALIPAY");
        securityInfo.put("AA4", "3.2.2-20180403");
        securityInfo.put("AA6", appchannel);

        return securityInfo;
    }
}
