package unnamed;

/**
 * The animated text styling of an animation's text layer: fill colour, stroke colour, stroke
 * width and letter tracking; each may be absent.
 */
public class ThemeConfig {

    public final IntegerAnimation color;
    public final IntegerAnimation stroke;
    public final FloatAnimation strokeWidth;
    public final FloatAnimation tracking;

    public ThemeConfig(IntegerAnimation color, IntegerAnimation stroke, FloatAnimation strokeWidth, FloatAnimation tracking) {
        this.color = color;
        this.stroke = stroke;
        this.strokeWidth = strokeWidth;
        this.tracking = tracking;
    }
}
