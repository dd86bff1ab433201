package unnamed;

import android.graphics.Path;

import com.airbnb.lottie.model.content.ShapeData;
import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.Keyframe;

import java.util.List;

/**
 * Animates a shape between its keyframes; the value is the path of the shape at the progress. The
 * shape and the path are reused for every value.
 */
public class ShapePathAnimation extends Animatable<ShapeData, Path> {
    private final ShapeData tempShapeData = new ShapeData();
    private final Path tempPath = new Path();

    public ShapePathAnimation(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    Path getValueAt(Keyframe<ShapeData> keyframe, float keyframeProgress) {
        ShapeData startShapeData = keyframe.startValue;
        ShapeData endShapeData = keyframe.endValue == null ? startShapeData : keyframe.endValue;
        tempShapeData.interpolateBetween(startShapeData, endShapeData, keyframeProgress);
        MiscUtils.getPathFromData(tempShapeData, tempPath);
        return tempPath;
    }
}
