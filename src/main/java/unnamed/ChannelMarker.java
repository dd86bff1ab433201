package unnamed;

/**
 * Marks a channel type; it declares no members.
 */
public interface ChannelMarker {
}
