package unnamed;

/**
 * Told when an image set through an ImageLoader2 has loaded.
 */
public interface ImageCallback {
}
