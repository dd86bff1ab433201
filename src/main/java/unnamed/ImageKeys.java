package unnamed;

/**
 * Abstract with a private constructor: no instances and no subclasses outside this class.
 */
public abstract class ImageKeys {

  private ImageKeys() {
  }

  /**
   * Key for indicating whether an image's replacement text is a link.
   */
  public static final StoreKey<Boolean> REPLACEMENT_TEXT_IS_LINK = StoreKey.of("image-replacement-text-is-link");

  /**
   * Key for including the destination of an image
   */
  public static final StoreKey<String> DESTINATION = StoreKey.of("image-destination");

  /**
   * Key for providing the size of an image
   */
  public static final StoreKey<ImageSize> SIZE = StoreKey.of("image-size");
}
