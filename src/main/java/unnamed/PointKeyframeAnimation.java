/*
 * Gives the point between a keyframe's start and end values, by a registered value callback or
 * else linearly.
 */
package unnamed;

import com.airbnb.lottie.value.Keyframe;

import android.graphics.PointF;

import java.util.List;

public class PointKeyframeAnimation extends BaseKeyframeAnimator<PointF> {

    /**
     * One instance is returned by every linear call, so a caller that keeps a result must copy it
     * before the next call.
     */
    private final PointF tempPoint = new PointF();

    public PointKeyframeAnimation(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        // Both endpoints must be present, or the call throws instead of interpolating.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        PointF startPoint = keyframe.startValue;
        PointF endPoint = keyframe.endValue;

        // A value callback replaces the linear result completely and receives the frame range,
        // both endpoints and all three progress values.
        if (valueCallback != null) {
            return valueCallback.getValueInternal(
                    keyframe.startFrame,
                    keyframe.endFrame,
                    startPoint,
                    endPoint,
                    keyframeProgress,
                    getInterpolatedProgress(),
                    getProgress());
        }

        // Each axis is blended separately; start (0,0), end (10,20) and progress 0.25 give
        // (2.5,5).
        tempPoint.set(startPoint.x + (endPoint.x - startPoint.x) * keyframeProgress,
                startPoint.y + (endPoint.y - startPoint.y) * keyframeProgress);
        return tempPoint;
    }
}
