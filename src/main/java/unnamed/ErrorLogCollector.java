/*
 * Declares one remote operation that sends an error log string and returns a string.
 */
package unnamed;

import com.alipay.mobile.framework.service.annotation.OperationType;

public interface ErrorLogCollector {
    @OperationType("alipay.security.errorLog.collect")
    String collectErrorLog(String str);
}
