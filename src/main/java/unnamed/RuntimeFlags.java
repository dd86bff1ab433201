/*
 * Holds process-wide flags and values in static fields. The initialized and active flags can only
 * be reached through their setters and getters.
 */
package unnamed;

public final class RuntimeFlags {
    public static boolean debugEnabled;
    /**
     * Starts at 1 and is public, so any caller can change it.
     */
    public static int version = 1;

    public static String primaryValue = "YTFRBSW13N3dRNUI2R0N5TA==";
    public static String secondaryValue = "OY1h0UUt6MlFPenZUV1E3ZUZ3c29hS3VaQTBTUWpD";

    private static boolean initialized;
    private static boolean active;

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static boolean isActive() {
        return active;
    }
}
