/*
 * Holds float keyframes for an animated value and builds a FloatKeyframeAnimation over them; the
 * package-private constructor passes a single 0f to the base instead.
 */
package unnamed;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public class AnimatableFloatValue extends BaseKeyframeAnimation<Float, Float> {

  AnimatableFloatValue() {
    super(0f);
  }

  @Override public Animatable<Float, Float> createKeyframes() {
    return new FloatKeyframeAnimation(keyframes);
  }

  public AnimatableFloatValue(List<Keyframe<Float>> keyframes) {
    super(keyframes);
  }
}
