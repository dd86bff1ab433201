/*
 * Lazily created singleton holding a text value and an enabled flag; double-checked locking on a
 * volatile field builds at most one instance at a time.
 */
package unnamed;

public class SessionState {
    private String text = null;
    private boolean enabled = false;
    private static volatile SessionState instance;

    private SessionState() {

    }

    public static SessionState getInstance() {
        if (instance == null) {
            synchronized (SessionState.class) {
                if (instance == null) {
                    instance = new SessionState();
                }
            }
        }

        return instance;
    }

    /**
     * The next getInstance builds a fresh object with null text; callers still holding this one
     * see enabled false but keep its text.
     */
    public void reset() {
        instance = null;
        enabled = false;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }
}
