package unnamed;

/**
 * Names the source (region) a configuration is served from.
 */
@Deprecated
public final class ConfigSource {
    private final String name;

    public ConfigSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
