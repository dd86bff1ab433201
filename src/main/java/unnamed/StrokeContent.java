/*
 * Lottie stroke content that draws a shape stroke in one animated color. The constructor passes
 * cap, join and further stroke values to BaseStrokeContent, subscribes to the color animation and
 * hands it to layer.h. draw puts the current color, and an optional color filter, on the paint
 * before the base class draws. addValueCallback lets callers replace the stroke color or set or
 * clear a color filter.
 */
package unnamed;

import com.airbnb.lottie.animation.content.BaseStrokeContent;
import com.airbnb.lottie.LottieDrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.content.ShapeStroke;

public class StrokeContent
  extends BaseStrokeContent
{
  private final com.airbnb.lottie.model.layer.a layer;
  private final String name;
  @Nullable
  private Animatable<ColorFilter, ColorFilter> colorFilterAnimation;
  private final Animatable<Integer, Integer> colorAnimation;
  
  public StrokeContent(LottieDrawable lottieDrawable, com.airbnb.lottie.model.layer.a layer, ShapeStroke stroke)
  {
    // Cap and join are turned into Paint values here; the other stroke values are passed on
    // unchanged.
    super(lottieDrawable, layer, stroke.b().toPaintCap(), stroke.e().toPaintJoin(), stroke.g(), stroke.i(), stroke.j(), stroke.f(), stroke.d());
    this.layer = layer;
    name = stroke.h();
    colorAnimation = stroke.c().a();
    colorAnimation.addUpdateListener(this);
    layer.h(colorAnimation);
  }
  
  @Override
  public void draw(Canvas canvas, Matrix matrix, int alpha)
  {
    // The color is set on every draw because the animated value can change between frames.
    paint.setColor(colorAnimation.getValue().intValue());
    if (colorFilterAnimation != null) {
      paint.setColorFilter(colorFilterAnimation.getValue());
    }
    super.draw(canvas, matrix, alpha);
  }
  
  @Override
  public <T> void addValueCallback(T property, @Nullable AnimatedValue<T> callback)
  {
    super.addValueCallback(property, callback);
    // Properties are compared by identity, so only the exact constant objects match.
    if (property == DefaultValues.strokeColor) {
      colorAnimation.setValueCallback((AnimatedValue<Integer>) callback);
    }
    else if (property == DefaultValues.colorFilter)
    {
      // A null callback drops the filter animation, so later draws no longer set a filter from it.
      if (callback == null)
      {
        colorFilterAnimation = null;
        return;
      }
      // The callback is wrapped in a static keyframe animation and registered the same way as the
      // color animation, so this content hears of its updates.
      colorFilterAnimation = new StaticKeyframeAnimation<>(callback);
      colorFilterAnimation.addUpdateListener(this);
      layer.h(colorFilterAnimation);
    }
  }
  
  @Override
  public String getName()
  {
    return name;
  }
}
