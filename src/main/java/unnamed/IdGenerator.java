/*
 * Static helpers that create short in-process ids, shorten registration ids for log output, and
 * produce 32-character random tokens.
 */
package unnamed;

import android.text.TextUtils;

public class IdGenerator {
    private static String prefix = "";
    private static long counter = 0;

    /**
     * The random 4-character prefix is made once per process and then reused, followed by a shared
     * static counter, giving prefix+"0", prefix+"1" and so on.
     */
    public static String nextId() {
        if (TextUtils.isEmpty(prefix)) {
            prefix = StringUtils3.randomString(4);
        }
        return prefix + counter++;
    }

    public static String maskRegistrationId(String registrationId) {
        // Ids shorter than 32 characters, or empty, are returned unchanged. Longer ones lose their
        // first 8 characters: a 40-character id becomes "BlockId_" plus its last 32 characters.
        if (TextUtils.isEmpty(registrationId) || registrationId.length() < 32) {
            return registrationId;
        }
        try {
            return new StringBuilder().append("BlockId_").append(registrationId.substring(8)).toString();
        } catch (Exception e) {
            ErrorLogger.logError(new StringBuilder().append("Exception occurred when filtering registration packet id for log. ").append(e).toString());
            return "UnexpectedId";
        }
    }

    public static String randomToken() {
        return StringUtils3.randomString(32);
    }
}
