package unnamed;

import com.airbnb.lottie.LottieDrawable;

import com.airbnb.lottie.model.KeyPath;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FillContent implements DrawingContent, Animatable.AnimationListener, KeyPathElement {

  private final Path path = new Path();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private final com.airbnb.lottie.model.layer.BaseLayer layer;
  private final String name;
  private final LottieDrawable lottieDrawable;
  private final Animatable<Integer, Integer> colorAnimation;
  private final Animatable<Integer, Integer> opacityAnimation;
  private final List<PathContent> pathContents = new ArrayList<>();
  @Nullable
  private Animatable<ColorFilter, ColorFilter> colorFilterAnimation;

  public FillContent(LottieDrawable lottieDrawable, com.airbnb.lottie.model.layer.BaseLayer layer,
      ShapeFill fill) {
    this.layer = layer;
    name = fill.getName();
    this.lottieDrawable = lottieDrawable;

    if (fill.getColor() == null || fill.getOpacity() == null) {
      colorAnimation = null;
      opacityAnimation = null;
      return;
    }

    path.setFillType(fill.getFillType());

    colorAnimation = fill.getColor().createAnimation();
    colorAnimation.addUpdateListener(this);
    layer.addAnimation(colorAnimation);

    opacityAnimation = fill.getOpacity().createAnimation();
    opacityAnimation.addUpdateListener(this);
    layer.addAnimation(opacityAnimation);
  }

  @Override
  public void onValueChanged() {
    lottieDrawable.invalidateSelf();
  }

  @Override public void setContents(List<Content2> contentsBefore, List<Content2> contentsAfter) {
    for (int i = 0; i < contentsAfter.size(); i++) {
      Content2 content = contentsAfter.get(i);
      if (content instanceof PathContent) {
        pathContents.add((PathContent) content);
      }
    }
  }

  @Override
  public void getBounds(RectF outBounds, Matrix parentMatrix) {
    path.reset();
    for (int i = 0; i < pathContents.size(); i++) {
      path.addPath(pathContents.get(i).getPath(), parentMatrix);
    }
    path.computeBounds(outBounds, false);
    // Grow the bounds by one pixel on every side.
    outBounds.set(
        outBounds.left - 1,
        outBounds.top - 1,
        outBounds.right + 1,
        outBounds.bottom + 1);
  }

  @SuppressWarnings("unchecked")
  @Override public <T> void addValueCallback(T property, @Nullable AnimatedValue<T> callback) {
    if (property == DefaultValues.valueOne) {
      colorAnimation.setValueCallback((AnimatedValue<Integer>) callback);
    } else if (property == DefaultValues.valueFour) {
      opacityAnimation.setValueCallback((AnimatedValue<Integer>) callback);
    } else if (property == DefaultValues.colorFilter) {
      if (callback == null) {
        colorFilterAnimation = null;
      } else {
        colorFilterAnimation = new StaticKeyframeAnimation<>(callback);
        colorFilterAnimation.addUpdateListener(this);
        layer.addAnimation(colorFilterAnimation);
      }
    }
  }

  @Override
  public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
      KeyPath currentPartialKeyPath) {
    MathUtils2.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
  }

  @Override public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    TraceLogger.beginSection("FillContent#draw");
    paint.setColor(colorAnimation.getValue());
    int alpha = (int)((parentAlpha / 255f * opacityAnimation.getValue() / 100) * 255);
    paint.setAlpha(MathUtils2.clamp(alpha, 0, 255));
    if (colorFilterAnimation != null) {
      paint.setColorFilter(colorFilterAnimation.getValue());
    }
    path.reset();
    for (int i = 0; i < pathContents.size(); i++) {
      path.addPath(pathContents.get(i).getPath(), parentMatrix);
    }
    canvas.drawPath(path, paint);
    TraceLogger.endSection("FillContent#draw");
  }

  @Override public String getName() {
    return name;
  }
}
