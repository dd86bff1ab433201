/*
 * Holds the process-wide environment mode as a static int, chosen once at class load and
 * changeable later through setMode. The static block matches environmentName case-insensitively:
 * SANDBOX gives ENVIRONMENT_SANDBOX, ONEBOX gives ENVIRONMENT_ONEBOX, and any other name gives
 * ENVIRONMENT_GA. When BuildFlags.oneBox is set, the name is ONEBOX. isSandbox and isOneBox read
 * the current mode, so they follow setMode.
 */
package unnamed;

public class EnvironmentMode {
    public static final int ENVIRONMENT_GA = 1;
    public static final int ENVIRONMENT_SANDBOX = 2;
    public static final int ENVIRONMENT_ONEBOX = 3;

    public static final String environmentName = BuildFlags.oneBox ? "ONEBOX" : "@SHIP.TO.2A2FE0D7@";
    public static boolean enabled = false;
    private static int mode;

    static {
        if (environmentName.equalsIgnoreCase("SANDBOX"))
            mode = ENVIRONMENT_SANDBOX;
        else if (environmentName.equalsIgnoreCase("ONEBOX"))
            mode = ENVIRONMENT_ONEBOX;
        else
          mode = ENVIRONMENT_GA;
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        EnvironmentMode.mode = mode;
    }

    public static boolean isSandbox() {
        return mode == ENVIRONMENT_SANDBOX;
    }

    public static boolean isOneBox() {
        return mode == ENVIRONMENT_ONEBOX;
    }
}
