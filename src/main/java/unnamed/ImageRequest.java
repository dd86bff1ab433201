/*
 * A Drawable that stands in for an image still loading. It asks the loader for a placeholder when
 * built, and setResult (or setDrawable) swaps in each later drawable, which then does all the
 * drawing, alpha, color filter, opacity and intrinsic size. Bounds set on this drawable are passed
 * on to the current result.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An image of rendered rich text that loads later: it shows the loader's placeholder until the
 * loader hands it the loaded drawable, then draws that drawable in its bounds.
 */
public class ImageRequest extends Drawable {

    private final String destination;
    private final ImageLoader3 loader;
    private Drawable result;

    public ImageRequest(@NonNull String destination, @NonNull ImageLoader3 loader) {
        this.destination = destination;
        this.loader = loader;
        // The loader is handed this object before the constructor has finished; a null placeholder
        // leaves the drawable empty until setResult is called.
        Drawable placeholder = loader.placeholder(this);
        if (placeholder != null) {
            setResult(placeholder);
        }
    }

    public String getDestination() {
        return destination;
    }

    public String getUrl() {
        return destination;
    }

    public ImageLoader3 getLoader() {
        return loader;
    }

    @Nullable
    public Drawable getResult() {
        return result;
    }

    public boolean hasResult() {
        return result != null;
    }

    /** Shows the drawable, keeping these bounds or, when none are set yet, taking its own. */
    public void setResult(@NonNull Drawable drawable) {
        // Detaching the old drawable stops it from invalidating through this drawable's callback
        // once it is replaced.
        if (result != null) {
            result.setCallback(null);
        }
        result = drawable;
        result.setCallback(getCallback());
        Rect bounds = getBounds();
        // With no bounds yet, this drawable adopts the result's bounds, or else its intrinsic
        // size; for example, a 120x80 image gives (0,0,120,80). setBounds then reaches
        // onBoundsChange, which passes the bounds back to the result.
        if (bounds.isEmpty()) {
            Rect own = drawable.getBounds();
            if (own.isEmpty()) {
                own = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            setBounds(own);
        } else {
            result.setBounds(bounds);
        }
        invalidateSelf();
    }

    public void setDrawable(@NonNull Drawable drawable) {
        setResult(drawable);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (result != null) {
            result.setBounds(bounds);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (result != null) {
            result.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (result != null) {
            result.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (result != null) {
            result.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return result != null ? result.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // While empty, the intrinsic size is 1x1 rather than the -1 that a Drawable reports for
        // having no size.
        return result != null ? result.getIntrinsicWidth() : 1;
    }

    @Override
    public int getIntrinsicHeight() {
        return result != null ? result.getIntrinsicHeight() : 1;
    }
}
