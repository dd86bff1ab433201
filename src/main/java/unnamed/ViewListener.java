package unnamed;

/**
 * The view callbacks a PlaybackListener builds on.
 */
public interface ViewListener {
}
