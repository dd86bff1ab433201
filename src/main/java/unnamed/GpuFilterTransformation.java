/*
 * A Glide bitmap transformation that renders the input through a GPUImage filter. equals, hashCode
 * and the disk cache key are the same for every instance, whatever its filter, so Glide treats any
 * two instances as one transformation when caching. getFilter hands the filter back cast to
 * whatever type the caller expects.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GpuFilterTransformation extends BaseBitmapTransformation {

  private static final int VERSION = 1;
  private static final String ID =
      "jp.wasabeef.glide.transformations.gpu.GPUFilterTransformation."
          + VERSION;

  /**
   * The ID is encoded with Glide's Key.CHARSET and is the only input to the disk cache key.
   */
  private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
  private GPUImageFilter filter;

  public GpuFilterTransformation(GPUImageFilter filter) {
    super();
    this.filter = filter;
  }

  /**
   * pool, outWidth and outHeight are not used. The output size comes from GPUImage, and each call
   * creates a new GPUImage.
   */
  @Override protected Bitmap transform(@NonNull Context context,
      @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
    GPUImage gpuImage = new GPUImage(context);
    gpuImage.setImage(toTransform);
    gpuImage.setFilter(filter);
    return gpuImage.getBitmapWithFilterApplied();
  }

  @Override public String toString() {
    return getClass().getSimpleName();
  }

  @Override public boolean equals(Object o) {
    return o instanceof GpuFilterTransformation;
  }

  @Override public int hashCode() {
    return 1751294359;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    messageDigest.update(ID_BYTES);
  }

  /**
   * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's assignment,
   * not here.
   */
  public <T> T getFilter() {
    return (T) filter;
  }
}
