package unnamed;

/**
 * The animated text styling of an animation's text layer: fill colour, stroke colour, stroke
 * width and letter tracking; each may be absent.
 */
public class ThemeConfig {

    public final IntegerAnimation color;
    public final IntegerAnimation stroke;
    public final AnimatableFloatValue strokeWidth;
    public final AnimatableFloatValue tracking;

    public ThemeConfig(IntegerAnimation color, IntegerAnimation stroke, AnimatableFloatValue strokeWidth, AnimatableFloatValue tracking) {
        this.color = color;
        this.stroke = stroke;
        this.strokeWidth = strokeWidth;
        this.tracking = tracking;
    }
}
