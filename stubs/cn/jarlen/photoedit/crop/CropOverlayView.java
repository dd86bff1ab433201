// Stand-in for cn.jarlen.photoedit (not served): holds whether the crop window keeps a fixed
// aspect ratio; CropImageView sets it.
package cn.jarlen.photoedit.crop;

public final class CropOverlayView {
    private static boolean fixedAspectRatio;

    private CropOverlayView() {
    }

    static void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    /** Whether the crop window keeps a fixed aspect ratio. */
    public static boolean k() {
        return fixedAspectRatio;
    }
}
