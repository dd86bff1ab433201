/*
 * Pairs a bitmap with a rotation in degrees and reports the size and drawing matrix of the bitmap
 * as it appears once rotated. Width and height are swapped for odd quarter turns.
 */
package com.welbefen.kit.internal.common.view.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotatableBitmap {
  private Bitmap bitmap;
  private int rotation;

  public RotatableBitmap(Bitmap info, int transformFlags) {
    bitmap = info;
    // The value is reduced modulo 360 only here; setRotation stores its argument unchanged, and a
    // negative value keeps its sign.
    rotation = transformFlags % 360;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public int getDisplayWidth() {
    if (bitmap == null)
      return 0;
    if (isRotated90()) {
      return bitmap.getHeight();
    } else {
      return bitmap.getWidth();
    }
  }

  /**
   * should be regenerate on each called
   */
  public Matrix getImageMatrix() {
    Matrix matrix = new Matrix();
    if (bitmap == null || rotation == 0) return matrix;
    // Example: a 200x100 bitmap at 90 degrees is shifted by (-100,-50) so its centre sits at the
    // origin, rotated, then shifted by (50,100), the centre of the 100x200 display area. Integer
    // division drops the half pixel on odd sizes.
    matrix.preTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
    matrix.postRotate(rotation);
    matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
    return matrix;
  }

  public int getRotation() {
    return rotation;
  }

  public int getDisplayHeight() {
    if (bitmap == null)
      return 0;
    if (isRotated90()) {
      return bitmap.getWidth();
    } else {
      return bitmap.getHeight();
    }
  }

  public boolean isRotated90() {
    // Odd multiples of 90, such as 90, 270 or -90, count as rotated; a value like 45 gives 0 and
    // counts as not rotated.
    return (rotation / 90) % 2 != 0;
  }

  public void recycle() {
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
  }
}
