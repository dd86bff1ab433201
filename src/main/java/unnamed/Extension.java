package unnamed;

/**
 * Marker of an extension of the markdown parser or renderers.
 */
public interface Extension {
}
