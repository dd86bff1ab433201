package unnamed;

/**
 * Base of the Glide bitmap transformations: glide-transformations' BitmapTransformation, which
 * sizes the target and hands the bitmap to the subclass's transform.
 */
public abstract class BaseBitmapTransformation extends jp.wasabeef.glide.transformations.BitmapTransformation {
}
