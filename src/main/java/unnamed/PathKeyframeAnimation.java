/*
 * Animates shape keyframes as paths: createAnimation reads the list held by the superclass and
 * wraps it in a new ShapePathAnimation on each call.
 */
package unnamed;

import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.value.Keyframe;

import android.graphics.Path;

import java.util.List;

public class PathKeyframeAnimation extends BaseKeyframeAnimation<ShapeData, Path> {
  public PathKeyframeAnimation(List<Keyframe<ShapeData>> keyframes) {
    super(keyframes);
  }

  @Override public Animatable<ShapeData, Path> createAnimation() {
    return new ShapePathAnimation(keyframes);
  }
}
