/*
 * Draws a Lottie gradient fill: the paths of the path contents that follow it are merged and
 * painted with a linear or radial shader. The constructor creates color, opacity, start-point and
 * end-point keyframe animations, adds each to the layer and listens to it, so any value change
 * invalidates the drawable. Shaders are cached under a key built from the quantized progress of
 * the start, end and color animations, and frames with the same key reuse one shader instead of
 * allocating a new one. setContents must run before draw or getBounds, since both read the
 * collected paths. An optional color filter comes from a value callback.
 */
package unnamed;

import com.airbnb.lottie.LottieDrawable;

import com.airbnb.lottie.L;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.animation.content.DrawingContent;
import com.airbnb.lottie.animation.content.KeyPathElementContent;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.LottieValueCallback;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.airbnb.lottie.model.content.GradientType;

import java.util.ArrayList;
import java.util.List;

public class GradientFill implements DrawingContent, BaseKeyframeAnimation.AnimationListener, KeyPathElementContent {
    /**
     * The composition duration is divided by this value to get cacheSteps.
     */
    private static final int CACHE_STEPS = 32;
    private final String name;
    private final LottieDrawable lottieDrawable;
    private final com.airbnb.lottie.model.layer.BaseLayer layer;
    private final LongSparseArray<LinearGradient> linearGradientCache = new LongSparseArray();//线性渐变
    private final LongSparseArray<RadialGradient> radialGradientCache = new LongSparseArray();//径向渐变

    private final Matrix shaderMatrix = new Matrix();//矩阵
    private final Path path = new Path();//路径
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//画笔
    private final RectF boundsRect = new RectF();
    /**
     * Filled by setContents; draw and getBounds merge these paths on every call.
     */
    private final List<PathContent> paths = new ArrayList();
    private final GradientType type;
    /**
     * The composition duration divided by CACHE_STEPS and truncated; for example, a duration of
     * 3200 gives 100 steps. A duration below 32 gives 0, so every progress maps to step 0 and all
     * frames share one cached shader.
     */
    private final int cacheSteps;
    private final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;
    private final BaseKeyframeAnimation<PointF, PointF> startPointAnimation;
    private final BaseKeyframeAnimation<PointF, PointF> endPointAnimation;
    private final BaseKeyframeAnimation<GradientColor, GradientColor> colorAnimation;

    /**
     * Null until a COLOR_FILTER callback is set, and null again after a null callback.
     */
    private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

    public GradientFill(LottieDrawable lottieDrawable, com.airbnb.lottie.model.layer.BaseLayer layer, com.airbnb.lottie.model.content.GradientFill gradientFillContent) {
        this.layer = layer;
        this.name = gradientFillContent.getName();
        this.lottieDrawable = lottieDrawable;
        this.type = gradientFillContent.getGradientType();
        this.path.setFillType(gradientFillContent.getFillType());
        this.cacheSteps = (int) (lottieDrawable.getComposition().getDuration() / CACHE_STEPS);
        this.colorAnimation = gradientFillContent.getGradientColor().createAnimation();
        this.colorAnimation.addUpdateListener(this);
        layer.addAnimation(this.colorAnimation);
        this.opacityAnimation = gradientFillContent.getOpacity().createAnimation();
        this.opacityAnimation.addUpdateListener(this);
        layer.addAnimation(this.opacityAnimation);
        this.startPointAnimation = gradientFillContent.getStartPoint().createAnimation();
        this.startPointAnimation.addUpdateListener(this);
        layer.addAnimation(this.startPointAnimation);
        this.endPointAnimation = gradientFillContent.getEndPoint().createAnimation();
        this.endPointAnimation.addUpdateListener(this);
        layer.addAnimation(this.endPointAnimation);
    }

    // 根据动画进度计算渐变缓存的键
    private int getGradientHash() {
        int startPointStep = Math.round(this.startPointAnimation.getProgress() * ((float) this.cacheSteps));
        int endPointStep = Math.round(this.endPointAnimation.getProgress() * ((float) this.cacheSteps));
        int colorStep = Math.round(this.colorAnimation.getProgress() * ((float) this.cacheSteps));
        // Each progress is scaled by cacheSteps and rounded to an integer step, and a step of 0
        // leaves the hash unchanged. For example, with 100 steps, a start progress of 0.5, an end
        // progress of 0 and a color progress of 0.25 give steps 50, 0 and 25. The key is then
        // 17*31*50 = 26350, then 26350*31*25 = 20421250.
        int hash = 17;
        if (startPointStep != 0) {
            hash = 17 * 31 * startPointStep;
        }
        if (endPointStep != 0) {
            hash = hash * 31 * endPointStep;
        }
        return colorStep != 0 ? hash * 31 * colorStep : hash;
    }

    /**
     * Returns the cached shader for the current key. On a miss it builds one from the current
     * start point, end point and colors with CLAMP, so colors beyond the ends repeat the edge
     * color, and then stores it.
     */
    private LinearGradient createLinearGradient() {
        int gradientHash = getGradientHash();
        LinearGradient linearGradient = this.linearGradientCache.get((long) gradientHash);
        if (linearGradient != null) {
            return linearGradient;
        }
        PointF startPoint = this.startPointAnimation.getValue();
        PointF endPoint = this.endPointAnimation.getValue();
        GradientColor gradientColor = this.colorAnimation.getValue();
        LinearGradient newGradient = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y, gradientColor.getColors(), gradientColor.getPositions(), Shader.TileMode.CLAMP);
        this.linearGradientCache.put((long) gradientHash, newGradient);
        return newGradient;
    }

    /**
     * Uses the same caching as the linear case, with the gradient centred on the start point.
     */
    private RadialGradient createRadialGradient() {
        int gradientHash = getGradientHash();
        RadialGradient radialGradient = this.radialGradientCache.get((long) gradientHash);
        if (radialGradient != null) {
            return radialGradient;
        }
        PointF startPoint = this.startPointAnimation.getValue();
        PointF endPoint = this.endPointAnimation.getValue();
        GradientColor gradientColor = this.colorAnimation.getValue();
        int[] colors = gradientColor.getColors();
        float[] positions = gradientColor.getPositions();
        float startX = startPoint.x;
        float startY = startPoint.y;
        // The radius is the distance from start to end. For example, (0,0) to (3,4) gives 5.
        // RadialGradient rejects a radius of zero, so coinciding points use the smallest positive
        // radius.
        float radius = Math.max((float) Math.hypot((double) (endPoint.x - startX), (double) (endPoint.y - startY)), Float.MIN_VALUE);
        RadialGradient newGradient = new RadialGradient(startX, startY, radius, colors, positions, Shader.TileMode.CLAMP);
        this.radialGradientCache.put((long) gradientHash, newGradient);
        return newGradient;
    }

    /**
     * Merges all collected paths under the given matrix into the shared path and widens the
     * resulting bounds by 1 on every side.
     */
    @Override
    public void getBounds(RectF rectF, Matrix matrix, boolean applyParents) {
        // The shared path is reset first because addPath appends to whatever is already there.
        this.path.reset();
        for (int i = 0; i < this.paths.size(); i++) {
            this.path.addPath(this.paths.get(i).getPath(), matrix);
        }
        this.path.computeBounds(rectF, false);
        rectF.set(rectF.left - 1.0f, rectF.top - 1.0f, rectF.right + 1.0f, rectF.bottom + 1.0f);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void onValueChanged() {
        this.lottieDrawable.invalidateSelf();
    }

    /**
     * Only PathContent entries that come after this fill are collected, and each call appends to
     * the list.
     */
    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        for (int i = 0; i < contentsAfter.size(); i++) {
            Content content = contentsAfter.get(i);
            if (content instanceof PathContent) {
                this.paths.add((PathContent) content);
            }
        }
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    /**
     * Rebuilds the merged path every frame. It picks a linear shader for GradientType.LINEAR and a
     * radial one for any other type, and gives the shader the same matrix as the paths so the
     * gradient points move with the shape.
     */
    @Override
    public void draw(Canvas canvas, Matrix matrix, int parentAlpha) {
        L.beginSection("GradientFillContent#draw");
        this.path.reset();
        for (int i = 0; i < this.paths.size(); i++) {
            this.path.addPath(this.paths.get(i).getPath(), matrix);
        }
        this.path.computeBounds(this.boundsRect, false);
        Shader shader = this.type == GradientType.LINEAR ? createLinearGradient() : createRadialGradient();
        // Cached shaders are reused across frames, so the matrix is copied and set on the shader
        // again on every draw.
        this.shaderMatrix.set(matrix);
        shader.setLocalMatrix(this.shaderMatrix);
        this.paint.setShader(shader);
        if (this.colorFilterAnimation != null) {
            this.paint.setColorFilter(this.colorFilterAnimation.getValue());
        }
        // Opacity runs from 0 to 100, so alpha = parentAlpha/255 * opacity/100 * 255, truncated
        // and clamped to 0..255. For example, parentAlpha 255 and opacity 50 give 127.
        this.paint.setAlpha(MiscUtils.clamp((int) (((((float) parentAlpha) / 255.0f) * ((float) this.opacityAnimation.getValue().intValue())) / 100.0f * 255.0f), 0, 255));
        canvas.drawPath(this.path, this.paint);
        L.endSection("GradientFillContent#draw");
    }

    /**
     * Only LottieProperty.COLOR_FILTER is handled, and other properties are ignored. A null
     * callback clears the filter from both the field and the paint. Otherwise a callback animation
     * is added to the layer and listened to like the others.
     */
    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> animatedValue) {
        if (property == LottieProperty.COLOR_FILTER) {
            if (animatedValue == null) {
                this.colorFilterAnimation = null;
                this.paint.setColorFilter(null);
                return;
            }
            this.colorFilterAnimation = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<ColorFilter>) animatedValue);
            this.colorFilterAnimation.addUpdateListener(this);
            this.layer.addAnimation(this.colorFilterAnimation);
        }
    }
}
