/*
 * A Glide image transformation that applies the GPUImage sketch filter through its GPU filter base
 * class. All instances count as equal and share one disk cache key built from a fixed ID, so
 * cached results are shared between instances.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

public class SketchFilterTransformation extends GpuFilterTransformation {

    /**
     * The version is part of ID2, so changing it changes the disk cache key and earlier cached
     * results no longer match.
     */
    private static final int VERSION2 = 1;
    private static final String ID2 =
            "jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation." + VERSION2;

    public SketchFilterTransformation() {
        super(new GPUImageSketchFilter());
    }

    @Override
    public String toString() {
        return "SketchFilterTransformation()";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SketchFilterTransformation;
    }

    @Override
    public int hashCode() {
        // A fixed hash fits equals, which treats every instance as the same.
        return -1790215191;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID2.getBytes(Key.CHARSET));
    }
}
