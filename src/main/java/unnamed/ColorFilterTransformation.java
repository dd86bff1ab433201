/*
 * Glide bitmap transformation that tints an image with one fixed color while keeping its
 * transparency. transform draws the source onto a pooled bitmap through a SRC_ATOP color filter.
 * equals, hashCode and updateDiskCacheKey all derive from the color, so Glide caches and reuses
 * results separately for each color.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

/**
 * Add color filter to the image.
 */
public class ColorFilterTransformation extends BaseBitmapTransformation {

  private static final int VERSION = 1;
  private static final String ID = "jp.wasabeef.glide.transformations.ColorFilterTransformation." + VERSION;

  private int color;

  public ColorFilterTransformation(int color) {
    this.color = color;
  }


  @Override
  protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth,
                             int outHeight) {
    // The output keeps the source's own size, not outWidth/outHeight; ARGB_8888 is used when the
    // source reports no config.
    final Bitmap bitmap = pool.get(
        toTransform.getWidth(),
        toTransform.getHeight(),
        toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    // SRC_ATOP paints the filter color only where the source pixel has alpha, so transparent areas
    // stay transparent and visible pixels take on the color.
    PorterDuffColorFilter filter =
        new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    paint.setColorFilter(filter);
    canvas.drawBitmap(toTransform, 0, 0, paint);
    return bitmap;
  }

  @Override
  public boolean equals(Object o) {
    // Two instances are equal exactly when their colors match, which lets Glide treat them as the
    // same transformation.
    return o instanceof ColorFilterTransformation &&
        ((ColorFilterTransformation) o).color == color;
  }

  @Override
  public int hashCode() {
    // This is int arithmetic, so color * 10 wraps on overflow; equal colors still give equal
    // hashes.
    return 705373712 + color * 10;
  }

  @Override
  public String toString() {
    return "ColorFilterTransformation(color=" + color + ")";
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // The key is the ID string followed by the color's decimal value; for example, color -65536
    // appends "-65536", so each color gets its own disk cache entry.
    messageDigest.update((ID + color).getBytes(Key.CHARSET));
  }
}
