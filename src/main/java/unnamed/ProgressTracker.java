package unnamed;

/**
 * Tracks the progress of a stepped task; Progress is the state handed to each step listener.
 */
public final class ProgressTracker {

    private ProgressTracker() {
    }

    public interface Progress {
    }
}
