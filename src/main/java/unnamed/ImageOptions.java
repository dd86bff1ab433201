/*
 * Holds display and editing settings for an image view together with the bitmaps and rectangles
 * that go with them; nothing here draws or acts, it only stores values for other code to read.
 * Most setters assign directly, but some clamp (delay 0 to 60, font size 14 to 18), some only
 * allow a flag to be switched off (cache and zoom), some ignore null (the result callback and the
 * rectangles), and setUseFilter also clears the caption. Crop and frame bitmaps are set in pairs,
 * and maxWidth uses -1 to mean unset.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * The no-argument constructor leaves every field at the default declared beside it.
 */
public class ImageOptions {
    public ImageOptions() {

    }

    private boolean showBorder = true;

    private boolean showGrid = true;

    private String caption;

    private Bitmap sourceBitmap;

    private Bitmap scaledBitmap;

    private Bitmap outputBitmap;

    private Bitmap overlayBitmap;

    private Bitmap maskBitmap;

    private Bitmap thumbnailBitmap;

    private Bitmap cropBitmap;

    private Bitmap cropBitmapPreview;

    private Bitmap frameBitmap;

    private Bitmap framePreviewBitmap;

    /**
     * Once a non-null callback is set it cannot be cleared, because setResultCallback ignores
     * null.
     */
    private ImageCallback resultCallback;

    /**
     * Starts true and can only be turned off by either cache setter; no method sets it back to
     * true.
     */
    private boolean cacheEnabled = true;

    /**
     * Same one-way rule as cacheEnabled: setZoomEnabled only acts on false.
     */
    private boolean zoomEnabled = true;

    private boolean autoRotate = true;

    /**
     * The default 18 sits at the top of the 14 to 18 range that setFontSize enforces.
     */
    private int fontSize = 18;

    /**
     * The default 0 sits at the bottom of the 0 to 60 range that setDelay enforces.
     */
    private int delay = 0;

    private boolean enableDrag = true;

    private boolean keepAspect = true;

    private boolean animate = true;

    private boolean smoothScale = true;

    private boolean useFilter = false;

    private boolean showPreview = true;

    private boolean rotateEnabled = true;

    private boolean flipEnabled = true;

    private boolean showShadow = true;

    private boolean progressive = false;

    private boolean locked = false;

    private boolean antialias = true;

    /**
     * -1 means no maximum width; hasMaxWidth tests for exactly this value.
     */
    private int maxWidth = -1;

    /**
     * Default scale bounds are 0.5 and two thirds; setScales replaces both together.
     */
    private double minScale = 0.5d;

    private double maxScale = 0.6666666666666666d;

    /**
     * Changed only by setTimeout, which accepts any long without a range check.
     */
    private long timeout = 5000;

    private boolean autoPlay = true;

    private boolean showRuler = false;

    private boolean autoCenter = true;

    private boolean visible = true;

    private boolean loop = false;

    private boolean sticky = false;

    private boolean expanded = false;

    private boolean hidden = false;

    private boolean interactive = true;


    public boolean isVisible() {
        return visible;
    }

    /**
     * A null callback is ignored, keeping the previous one.
     */
    public void setResultCallback(ImageCallback callback) {
        if (callback == null) return;
        this.resultCallback = callback;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    public boolean isEnableDrag() {
        return enableDrag;
    }

    public void setAutoCenter(boolean autoCenter) {
        this.autoCenter = autoCenter;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /**
     * Boolean parameters are unboxed on assignment, so passing null throws NullPointerException;
     * the same holds for setKeepAspect, setAnimate, setEnableDrag, setProgressive and
     * setShowShadow.
     */
    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Out-of-range values are clamped, not rejected: -5 stores 0 and 90 stores 60.
     */
    public void setDelay(int delay) {
        if (delay < 0) {
            delay = 0;
        } else if (delay > 60) {
            delay = 60;
        }
        this.delay = delay;
    }

    /**
     * True for any value other than -1, including 0 and other negative numbers.
     */
    public boolean hasMaxWidth() {
        return this.maxWidth != -1;
    }

    public void setKeepAspect(Boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Both bitmaps are replaced together; passing null clears either one.
     */
    public void setCropBitmaps(Bitmap crop, Bitmap cropPreview) {
        cropBitmap = crop;
        cropBitmapPreview = cropPreview;
    }

    public boolean isShowPreview() {
        return showPreview;
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
    }

    public boolean isUseFilter() {
        return useFilter;
    }

    public void setAnimate(Boolean animate) {
        this.animate = animate;
    }

    public boolean isProgressive() {
        return progressive;
    }

    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
    }

    public boolean isShowShadow() {
        return showShadow;
    }

    public void setScaledBitmap(Bitmap scaledBitmap) {
        this.scaledBitmap = scaledBitmap;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /**
     * Clamped into 14 to 18: 12 stores 14, 24 stores 18 and 16 is kept as given.
     */
    public void setFontSize(int fontSize) {
        if (fontSize < 14) {
            fontSize = 14;
        } else if (fontSize > 18) {
            fontSize = 18;
        }
        this.fontSize = fontSize;
    }

    public boolean isSmoothScale() {
        return smoothScale;
    }

    public boolean isRotateEnabled() {
        return this.rotateEnabled;
    }

    public boolean isAutoCenter() {
        return autoCenter;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isKeepAspect() {
        return keepAspect;
    }

    public boolean isFlipEnabled() {
        return flipEnabled;
    }

    public boolean isAnimate() {
        return animate;
    }

    public boolean isAntialias() {
        return antialias;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setShowRuler(boolean showRuler) {
        this.showRuler = showRuler;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getCaption() {
        return caption;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    // Has no effect
    public void setDeprecatedLocked(Boolean locked) {

    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public void setEnableDrag(Boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    // Caching can only be switched off
    @Deprecated
    public void setCacheEnabled(boolean cacheEnabled) {
        if(!cacheEnabled) this.cacheEnabled = cacheEnabled;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    /**
     * Each rectangle is replaced only when its argument is non-null, so null keeps the current
     * value and neither can be reset to null.
     */
    public void setRects(Rect cropRect, Rect previewRect) {
        if (cropRect != null)
            this.cropRect = cropRect;
        if (previewRect != null)
            this.previewRect = previewRect;

    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public double getMinScale() {
        return minScale;
    }

    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }

    public double getMaxScale() {
        return maxScale;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public Bitmap getOutputBitmap() {
        return outputBitmap;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public Bitmap getFramePreviewBitmap() {
        return framePreviewBitmap;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public Bitmap getCropBitmapPreview() {
        return cropBitmapPreview;
    }

    /**
     * Passing -1 makes hasMaxWidth false again; no other value is checked.
     */
    public void setMaxWidth(int newMaxWidth) {
        this.maxWidth = newMaxWidth;
    }

    public ImageCallback getResultCallback() {
        return resultCallback;
    }

    /**
     * Stores the argument as the timeout; despite the parameter name it leaves maxWidth untouched.
     */
    public void setTimeout(long maxWidth) {
        this.timeout = maxWidth;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    // Caching can only be switched off
    public void setCacheEnabledLegacy(boolean cacheEnabled) {
        if(!cacheEnabled) this.cacheEnabled = cacheEnabled;
    }

    public int getDelay() {
        return delay;
    }

    public void setOutputBitmap(Bitmap outputBitmap) {
        this.outputBitmap = outputBitmap;
    }

    public Rect getPreviewRect() {
        return previewRect;
    }

    public Bitmap getScaledBitmap() {
        return scaledBitmap;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * Besides the flag, resets caption to an empty string on every call, so a caption set earlier
     * is lost unless it is set again after this call.
     */
    public void setUseFilter(boolean useFilter) {
        this.useFilter = useFilter;
        this.caption = "";
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Replaces both frame bitmaps together, in the same way as setCropBitmaps.
     */
    public void setFrameBitmaps(Bitmap frame, Bitmap framePreview) {
        frameBitmap = frame;
        framePreviewBitmap = framePreview;
    }

    public boolean isShowRuler() {
        return showRuler;
    }

    /**
     * Stores both bounds as given, with no check that min is at most max.
     */
    public void setScales(double min, double max) {
        minScale = min;
        maxScale = max;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setProgressive(Boolean progressive) {
        this.progressive = progressive;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setShowShadow(Boolean showShadow) {
        this.showShadow = showShadow;
    }

    public boolean isLoop() {
        return loop;
    }

    // Zoom can only be switched off
    public void setZoomEnabled(boolean zoomEnabled) {
        if(!zoomEnabled) this.zoomEnabled = zoomEnabled;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSmoothScale(boolean smoothScale) {
        this.smoothScale = smoothScale;
    }

    public final static int MODE_CROP = 1;
    public final static int MODE_FIT = 2;
    /**
     * Both rectangles stay null until setRects receives a non-null value for them.
     */
    private Rect cropRect;
    private Rect previewRect;
}
