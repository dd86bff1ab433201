/*
 * Extends ChannelMarker without declaring any members of its own.
 */
package unnamed;

public interface ExtendedChannelMarker extends ChannelMarker {
}
