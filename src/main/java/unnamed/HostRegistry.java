package unnamed;

/**
 * Remembers which host URL is currently in use.
 */
public class HostRegistry {

    private static final HostRegistry INSTANCE = new HostRegistry();

    private String activeUrl;

    private HostRegistry() {
    }

    public static HostRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void setActive(String url) {
        this.activeUrl = url;
    }
}
