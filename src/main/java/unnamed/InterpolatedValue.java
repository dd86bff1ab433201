/*
 * Subclasses supply lerp. getValue reshapes the tween's fraction through the interpolator and
 * mixes the fixed start and end values by the result.
 */
package unnamed;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Animate a value from a start to an end value through an interpolator, linear by default.
 */
abstract class InterpolatedValue<T> extends AnimatedValue<T> {

  private final Interpolator interpolator;
  private final T endValue;
  private final T startValue;

  InterpolatedValue(T startValue, T endValue) {
    this(startValue, endValue, new LinearInterpolator());
  }
  
  InterpolatedValue(T startValue, T endValue, Interpolator interpolator) {
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
  }

  @Override
  public T getValue(TweenState<T> state) {
    // With the default linear interpolator the mix equals the fraction, so a fraction of 0.25
    // gives lerp at 0.25; other interpolators bend it.
    float mix = interpolator.getInterpolation(state.getFraction());
    return lerp(startValue, endValue, mix);
  }

  abstract T lerp(T startValue, T endValue, float mix);
}
