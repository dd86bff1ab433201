/*
 * Holds the animatable values of a layer transform (anchor point, position, scale, rotation,
 * opacity, and optional start and end opacity) in final fields set once by the constructor and
 * read through getters. createAnimation passes the whole model to a TransformAnimation, which
 * reads these values. toContent returns null, so no drawable content is built from this model.
 */
package unnamed;

import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

public class AnimatableTransform implements ContentFactory, ContentModel {
  private final AnimatableAnchorValue anchorPoint;
  private final AnimatablePointValue<PointF, PointF> position;
  private final AnimatableScaleValue scale;
  private final AnimatableFloatValue rotation;
  private final IntegerRangeSource opacity;
  /**
   * Start and end opacity may be null. Callers of the matching getters must check for null before
   * use.
   */
  @Nullable private final AnimatableFloatValue startOpacity;
  @Nullable private final AnimatableFloatValue endOpacity;

  @Nullable
  @Override
  public Content2 toContent(LottieDrawable drawable, com.airbnb.lottie.model.layer.a layer) {
    return null;
  }

  public TransformAnimation createAnimation() {
    return new TransformAnimation(
        this);
  }

  public AnimatableTransform() {
    // Every slot gets a freshly built default value. The position slot receives an
    // AnimatableAnchorValue, which the main constructor accepts as an AnimatablePointValue.
    this(new AnimatableAnchorValue(), new AnimatableAnchorValue(), new AnimatableScaleValue(),
        new AnimatableFloatValue(), new IntegerRangeSource(), new AnimatableFloatValue(),
        new AnimatableFloatValue());
  }

  public AnimatableTransform(AnimatableAnchorValue anchorPoint,
                             AnimatablePointValue<PointF, PointF> position, AnimatableScaleValue scale,
                             AnimatableFloatValue rotation, IntegerRangeSource opacity,
                             @Nullable AnimatableFloatValue startOpacity, @Nullable AnimatableFloatValue endOpacity) {
    this.anchorPoint = anchorPoint;
    this.position = position;
    this.scale = scale;
    this.rotation = rotation;
    this.opacity = opacity;
    this.startOpacity = startOpacity;
    this.endOpacity = endOpacity;
  }

  public AnimatableAnchorValue getAnchorPoint() {
    return anchorPoint;
  }

  public AnimatablePointValue<PointF, PointF> getPosition() {
    return position;
  }

  public AnimatableScaleValue getScale() {
    return scale;
  }

  public AnimatableFloatValue getRotation() {
    return rotation;
  }

  public IntegerRangeSource getOpacity() {
    return opacity;
  }

  @Nullable
  public AnimatableFloatValue getStartOpacity() {
    return startOpacity;
  }

  @Nullable
  public AnimatableFloatValue getEndOpacity() {
    return endOpacity;
  }
}
