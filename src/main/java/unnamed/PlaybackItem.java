package unnamed;

/**
 * The leading item whose drag start, move, animation and enabled state a PlaybackListener is told of.
 */
public interface PlaybackItem {
}
