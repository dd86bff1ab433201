/*
 * Fills the combined outline of the path contents that follow it in a shape, using an animated
 * color and opacity. The constructor registers both animations with the layer and listens to them,
 * so each value change invalidates the drawable. setContents collects the PathContent siblings
 * once. getBounds and draw then rebuild one shared path from them under the parent matrix. Value
 * callbacks can replace the color or opacity source or add a color filter.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

import com.airbnb.lottie.L;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.content.DrawingContent;
import com.airbnb.lottie.animation.content.KeyPathElementContent;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.content.ShapeFill;
import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.LottieValueCallback;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FillContent implements DrawingContent, BaseKeyframeAnimation.AnimationListener, KeyPathElementContent {

  /**
   * A single scratch path reused by getBounds and draw. It is reset each time, so no state carries
   * between calls.
   */
  private final Path path = new Path();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private final com.airbnb.lottie.model.layer.BaseLayer layer;
  private final String name;
  private final LottieDrawable lottieDrawable;
  private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
  private final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;
  /**
   * Filled only by setContents. Each call appends, so calling it twice adds the same paths twice.
   */
  private final List<PathContent> pathContents = new ArrayList<>();
  @Nullable
  private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

  public FillContent(LottieDrawable lottieDrawable, com.airbnb.lottie.model.layer.BaseLayer layer,
      ShapeFill fill) {
    this.layer = layer;
    name = fill.getName();
    this.lottieDrawable = lottieDrawable;

    // When the fill lacks a color or an opacity, both animations stay null and nothing is
    // registered with the layer.
    if (fill.getColor() == null || fill.getOpacity() == null) {
      colorAnimation = null;
      opacityAnimation = null;
      return;
    }

    // The fill type is applied only when both values exist.
    path.setFillType(fill.getFillType());

    colorAnimation = fill.getColor().createAnimation();
    colorAnimation.addUpdateListener(this);
    // Registering with the layer lets the layer advance this animation's progress along with its
    // others.
    layer.addAnimation(colorAnimation);

    opacityAnimation = fill.getOpacity().createAnimation();
    opacityAnimation.addUpdateListener(this);
    layer.addAnimation(opacityAnimation);
  }

  @Override
  public void onValueChanged() {
    lottieDrawable.invalidateSelf();
  }

  /**
   * Only contents after the fill are used. A fill paints the paths defined after it in the shape,
   * not those before.
   */
  @Override public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    for (int i = 0; i < contentsAfter.size(); i++) {
      Content content = contentsAfter.get(i);
      if (content instanceof PathContent) {
        pathContents.add((PathContent) content);
      }
    }
  }

  @Override
  public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
    path.reset();
    for (int i = 0; i < pathContents.size(); i++) {
      // Each path is transformed by the parent matrix as it is added, so the bounds are in the
      // parent's space.
      path.addPath(pathContents.get(i).getPath(), parentMatrix);
    }
    // Passing false asks for the fast, approximate bounds, which may be larger than the exact
    // outline.
    path.computeBounds(outBounds, false);
    // Grow the bounds by one pixel on every side.
    outBounds.set(
        outBounds.left - 1,
        outBounds.top - 1,
        outBounds.right + 1,
        outBounds.bottom + 1);
  }

  @SuppressWarnings("unchecked")
  @Override public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
    // Properties are matched by identity against the LottieProperty constants. Any other property
    // is ignored.
    if (property == LottieProperty.COLOR) {
      colorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
    } else if (property == LottieProperty.OPACITY) {
      opacityAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
    } else if (property == LottieProperty.COLOR_FILTER) {
      if (callback == null) {
        // A null callback removes the filter and clears it from the paint. Without this, the last
        // filter would stay on the paint.
        colorFilterAnimation = null;
        paint.setColorFilter(null);
      } else {
        // The callback is wrapped as an animation so the layer updates it and value changes
        // trigger invalidation like the others.
        colorFilterAnimation = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<ColorFilter>) callback);
        colorFilterAnimation.addUpdateListener(this);
        layer.addAnimation(colorFilterAnimation);
      }
    }
  }

  @Override
  public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
      KeyPath currentPartialKeyPath) {
    MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    // Must stay paired with endSection at the end of the method for tracing.
    L.beginSection("FillContent#draw");
    paint.setColor(colorAnimation.getValue());
    // Opacity is a percentage from 0 to 100, scaled by the parent alpha. For example, parentAlpha
    // 255 and opacity 50 give 255/255 × 50/100 × 255 = 127.5, which is truncated to 127.
    int alpha = (int)((parentAlpha / 255f * opacityAnimation.getValue() / 100) * 255);
    // Clamping keeps out-of-range opacity values inside the valid paint alpha range.
    paint.setAlpha(MiscUtils.clamp(alpha, 0, 255));
    if (colorFilterAnimation != null) {
      // The filter is only set here. It is cleared in addValueCallback when the callback is
      // removed.
      paint.setColorFilter(colorFilterAnimation.getValue());
    }
    // The path is rebuilt on every draw, so animated child paths are read at their current values.
    path.reset();
    for (int i = 0; i < pathContents.size(); i++) {
      path.addPath(pathContents.get(i).getPath(), parentMatrix);
    }
    canvas.drawPath(path, paint);
    L.endSection("FillContent#draw");
  }

  @Override public String getName() {
    return name;
  }
}
