package unnamed;

import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * The keyframes of a text layer's document. Text is not blended: each keyframe shows its start
 * document until the next keyframe.
 */
public class ColorAnimation extends BaseKeyframeAnimation<DocumentData, DocumentData> {
    public ColorAnimation(List<Keyframe<DocumentData>> keyframes) {
        super(keyframes);
    }

    @Override
    public Animatable<DocumentData, DocumentData> createAnimation() {
        return new DocumentAnimator(keyframes);
    }

    static class DocumentAnimator extends BaseKeyframeAnimator<DocumentData> {
        DocumentAnimator(List<Keyframe<DocumentData>> keyframes) {
            super(keyframes);
        }

        @Override
        DocumentData getValue(Keyframe<DocumentData> keyframe, float keyframeProgress) {
            return keyframe.startValue;
        }
    }
}
