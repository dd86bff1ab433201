package unnamed;

/**
 * Build switches: enabled (HexUtils.isEnabled) and oneBox (the ONEBOX environment,
 * EnvironmentMode). Both are off in this build.
 */
public final class BuildFlags {
    public static final boolean enabled = false;
    public static final boolean oneBox = false;

    private BuildFlags() {
    }
}
