package unnamed;

/**
 * Read access to configuration values by key path ("section/key").
 */
@Deprecated
public interface ConfigOptions {

    String getString(String path);

    String getString(String path, String defaultValue);
}
