/*
 * Holds one process-wide, mutable platform name, "Java" by default, read and replaced through the
 * shared instance.
 */
package unnamed;

public class PlatformHolder {
    private static final PlatformHolder instance = new PlatformHolder();
    private String name = "Java";

    PlatformHolder() {
    }

    public static PlatformHolder getInstance() {
        return instance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
