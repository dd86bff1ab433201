/*
 * Saves and reads string values encrypted with the key from CryptoUtils2, kept in named buckets of
 * SharedStore. Both methods lock on the class, so a read never overlaps a write.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SecureStorage {

    public static String getSecureString(Context context, String bucketName, String name) {
        synchronized (SecureStorage.class) {
            // A null context, an empty bucket or name, a missing entry, or any failure while
            // reading or decrypting all produce null.
            if (context == null || ReportUtils.isEmpty(bucketName) || ReportUtils.isEmpty(name)) {
                return null;
            }
            String value = null;
            try {
                String input = SharedStore.get(context, bucketName, name, "");
                if (!ReportUtils.isEmpty(input)) {
                    value = CryptoUtils2.decrypt(CryptoUtils2.getKey(), input);
                }
            } catch (Throwable e) {
                // 忽略异常;
            }
            return value;
        }
    }

    public static void putSecureString(Context context, String bucketName, String name, String value) {
        synchronized (SecureStorage.class) {
            // Each call writes a single entry. Invalid arguments and any thrown error end the call
            // silently, with no signal to the caller.
            if (ReportUtils.isEmpty(bucketName) || ReportUtils.isEmpty(name) || context == null) {
                return;
            }
            try {
                String output = CryptoUtils2.encrypt(CryptoUtils2.getKey(), value);
                Map<String, String> values = new HashMap<>();
                values.put(name, output);
                SharedStore.put(context, bucketName, values);
            } catch (Throwable e) {
                // 忽略异常;
            }
        }
    }

}
