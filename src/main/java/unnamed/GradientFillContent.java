/*
 * Strokes a Lottie shape with a linear or radial gradient shader instead of a flat colour. The
 * constructor creates three keyframe animations (colours, start point, end point), adds each to
 * the layer and registers this object as its update listener. On each draw the stroke bounds are
 * written into rect, and a shader of the configured type is fetched from a per-type cache keyed by
 * the animations' quantized progress or built from their current values. The superclass then does
 * the stroking. The animated points are offsets from the centre of the bounds.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.collection.LongSparseArray;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.content.GradientType;

public class GradientFillContent extends BaseStrokeContent {
    /**
     * The composition duration is divided by this to give the number of progress buckets per
     * animation; a duration of 3200 gives 100 buckets.
     */
    private static final int CACHE_STEP_DIVISOR = 32;
    private final com.airbnb.lottie.model.content.GradientType gradientType;
    private final BaseKeyframeAnimation<GradientColor, GradientColor> colorAnimation;
    private final String name;
    private final BaseKeyframeAnimation<android.graphics.PointF, android.graphics.PointF> startPointAnimation;
    private final BaseKeyframeAnimation<android.graphics.PointF, android.graphics.PointF> endPointAnimation;
    /**
     * Shader caches keyed by getCacheHash, one for each gradient type; this class never removes
     * entries, so one shader is kept for each distinct key reached.
     */
    private final androidx.collection.LongSparseArray<android.graphics.LinearGradient> linearGradientCache = new LongSparseArray<>();
    private final androidx.collection.LongSparseArray<android.graphics.RadialGradient> radialGradientCache = new LongSparseArray<>();
    /**
     * Bounds of the stroke, refilled by draw before each shader lookup; gradient coordinates are
     * computed relative to its centre.
     */
    private final android.graphics.RectF rect = new RectF();
    private final int cacheSteps;

    public GradientFillContent(LottieDrawable lottieDrawable, com.airbnb.lottie.model.layer.BaseLayer baseLayer, com.airbnb.lottie.model.content.GradientStroke fillData) {
        super(lottieDrawable, baseLayer, fillData.getCapType().toPaintCap(),
                fillData.getJoinType().toPaintJoin(),
                fillData.getMiterLimit(),
                fillData.getOpacity(),
                fillData.getWidth(),
                fillData.getLineDashPattern(),
                fillData.getDashOffset());
        this.name = fillData.getName();
        this.gradientType = fillData.getGradientType();
        // The result is truncated to an int, so a composition shorter than 32 gives 0 buckets,
        // every progress rounds to 0, and all frames share a single cache key.
        this.cacheSteps = (int) (lottieDrawable.getComposition().getDuration() / ((float) CACHE_STEP_DIVISOR));
        this.colorAnimation = fillData.getGradientColor().createAnimation();
        // Passing this as the update listener means BaseStrokeContent must accept keyframe update
        // notifications.
        this.colorAnimation.addUpdateListener(this);
        baseLayer.addAnimation(this.colorAnimation);
        this.startPointAnimation = fillData.getStartPoint().createAnimation();
        this.startPointAnimation.addUpdateListener(this);
        baseLayer.addAnimation(this.startPointAnimation);
        this.endPointAnimation = fillData.getEndPoint().createAnimation();
        this.endPointAnimation.addUpdateListener(this);
        baseLayer.addAnimation(this.endPointAnimation);
    }

    /**
     * Rounds each animation's progress to a bucket in 0..cacheSteps and folds the non-zero buckets
     * into one int. With 100 buckets and progress 0.5, 0.25 and 0, the start bucket 50 gives
     * 527*50=26350, the end bucket 25 gives 26350*31*25=20421250, and the colour bucket 0 leaves
     * the value unchanged.
     */
    private int getCacheHash() {
        int startProgress = Math.round(this.startPointAnimation.getProgress() * ((float) this.cacheSteps));
        int endProgress = Math.round(this.endPointAnimation.getProgress() * ((float) this.cacheSteps));
        int colorProgress = Math.round(this.colorAnimation.getProgress() * ((float) this.cacheSteps));
        int hash;
        // 527 is 17*31, so a non-zero start bucket applies the same step as the later terms,
        // starting from the seed 17.
        if (startProgress != 0) {
            hash = 527 * startProgress;
        } else {
            hash = 17;
        }
        if (endProgress != 0) {
            hash = hash * 31 * endProgress;
        }
        return colorProgress != 0 ? hash * 31 * colorProgress : hash;
    }

    private android.graphics.LinearGradient getLinearGradient() {
        int cacheHash = getCacheHash();
        // The int key is widened to long for the LongSparseArray lookup.
        android.graphics.LinearGradient gradient = this.linearGradientCache.get(cacheHash);
        if (gradient != null) {
            return gradient;
        }
        android.graphics.PointF h = this.startPointAnimation.getValue();
        android.graphics.PointF h2 = this.endPointAnimation.getValue();
        GradientColor colorGradient = this.colorAnimation.getValue();
        // Each endpoint is the bounds centre plus the animated offset, truncated to int; for
        // bounds (0,0,100,100) and a start offset of (-10,0), the start is x 40, y 50.
        LinearGradient linearGradient = new LinearGradient((int) (this.rect.left + (this.rect.width() / 2.0f) + h.x), (int) (this.rect.top + (this.rect.height() / 2.0f) + h.y), (int) (this.rect.left + (this.rect.width() / 2.0f) + h2.x), (int) (this.rect.top + (this.rect.height() / 2.0f) + h2.y), colorGradient.getColors(), colorGradient.getPositions(), android.graphics.Shader.TileMode.CLAMP);
        this.linearGradientCache.put(cacheHash, linearGradient);
        return linearGradient;
    }

    private android.graphics.RadialGradient getRadialGradient() {
        int cacheHash = getCacheHash();
        android.graphics.RadialGradient gradient = this.radialGradientCache.get(cacheHash);
        if (gradient != null) {
            return gradient;
        }
        android.graphics.PointF h = this.startPointAnimation.getValue();
        android.graphics.PointF h2 = this.endPointAnimation.getValue();
        GradientColor colorGradient = this.colorAnimation.getValue();
        int[] colors = colorGradient.getColors();
        float[] positions = colorGradient.getPositions();
        // The centre comes from the start point, computed the same way as the linear endpoints;
        // the end point only sets the radius.
        int x0 = (int) (this.rect.left + (this.rect.width() / 2.0f) + h.x);
        int y0 = (int) (this.rect.top + (this.rect.height() / 2.0f) + h.y);
        int x1 = (int) (this.rect.left + (this.rect.width() / 2.0f) + h2.x);
        int y1 = (int) (this.rect.top + (this.rect.height() / 2.0f) + h2.y);
        // The radius is the start-to-end distance: (50,50) to (80,90) gives 50. Android's
        // RadialGradient rejects a radius of zero or less, so coinciding points use the smallest positive radius.
        float radius = Math.max((float) Math.hypot(x1 - x0, y1 - y0), Float.MIN_VALUE);
        RadialGradient radialGradient = new RadialGradient(x0, y0, radius,
                colors, positions, android.graphics.Shader.TileMode.CLAMP);
        this.radialGradientCache.put(cacheHash, radialGradient);
        return radialGradient;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, int i) {
        // getBounds must run before the lookup because new shaders read rect. The cache key
        // depends only on animation progress, so rect affects only shaders that are newly built.
        getBounds(this.rect, matrix);
        // Every gradient type other than LINEAR is drawn with the radial shader.
        if (this.gradientType == GradientType.LINEAR) {
            this.paint.setShader(getLinearGradient());
        } else {
            this.paint.setShader(getRadialGradient());
        }
        // The superclass strokes with this.paint, which now carries the gradient shader.
        super.draw(canvas, matrix, i);
    }

    @Override
    public String getName() {
        return this.name;
    }
}
