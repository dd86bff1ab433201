package unnamed;

/**
 * The trailing item whose drag end, resize, redraw and selection a PlaybackListener is told of.
 */
public interface TrackItem {
}
