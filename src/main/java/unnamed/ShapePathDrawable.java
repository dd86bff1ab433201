/*
 * Builds six shared static Path shapes once, in a static initializer. The constructor wraps one of
 * them in a ShapeDrawable with a given color and paint style. Shapes are laid out for a 320 by 320
 * viewport, except the star, which uses 280.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

public class ShapePathDrawable {

    private ShapeDrawable drawable;
    public final static Path circlePath = new Path();
    public final static Path arcPathLeft = new Path();
    public final static Path arcPathOne = new Path();
    public final static Path arcPathTwo = new Path();
    public final static Path starPath = new Path();
    public final static Path checkPath = new Path();

    static {
        // A circle centred at (160, 160) with radius 70 spans 90 to 230 on both axes.
        circlePath.addCircle(160, 160, 70, Path.Direction.CW);
        circlePath.close();

        // The left half of a radius-80 circle runs from the bottom (angle 90) clockwise to the
        // top. Two counter-clockwise radius-80 arcs then form an S back to (160, 240). arcPathTwo
        // repeats these exact steps as a separate object.
        arcPathOne.addArc(new RectF(80, 80, 240, 240), 90, 180);
        arcPathOne.arcTo(new RectF(160, 0, 320, 160), 180, -90);
        arcPathOne.arcTo(new RectF(160, 160, 320, 320), 270, -90);
        arcPathOne.close();

        arcPathTwo.addArc(new RectF(80, 80, 240, 240), 90, 180);
        arcPathTwo.arcTo(new RectF(160, 0, 320, 160), 180, -90);
        arcPathTwo.arcTo(new RectF(160, 160, 320, 320), 270, -90);
        arcPathTwo.close();

        // Mirror of arcPathOne about x = 160: the right half of the circle, with the S-curve on
        // the left.
        arcPathLeft.addArc(new RectF(80, 80, 240, 240), 90, -180);
        arcPathLeft.arcTo(new RectF(0, 0, 160, 160), 0, 90);
        arcPathLeft.arcTo(new RectF(0, 160, 160, 320), 270, 90);
        arcPathLeft.close();

        starPath.moveTo(140, 60);
        starPath.lineTo(170, 110);
        starPath.lineTo(220, 120);
        starPath.lineTo(180, 160);
        starPath.lineTo(200, 220);
        starPath.lineTo(140, 190);
        starPath.lineTo(80, 220);
        starPath.lineTo(100, 160);
        starPath.lineTo(60, 120);
        starPath.lineTo(110, 110);
        starPath.lineTo(140, 60);
        starPath.close();

        // Two connected strokes with no close(), so the shape is left open.
        checkPath.moveTo(10, 160);
        checkPath.lineTo(120, 280);
        checkPath.lineTo(300, 40);

    }

    public ShapePathDrawable(int path_color, boolean isStrokePaint, Path path) {

        // Path.equals is identity here, so only the static starPath instance gets the 280
        // viewport. A copy of it uses 320.
        if (path.equals(starPath)) {
            drawable = new ShapeDrawable(new PathShape(path, 280, 280));
        } else {
            drawable = new ShapeDrawable(new PathShape(path, 320, 320));
        }

        // checkPath gets stroke width 50 and every other path gets 20. Width matters only for the
        // stroked part of either style.
        if (path.equals(checkPath)) {
            drawable.getPaint().setStrokeWidth(50);
        } else {
            drawable.getPaint().setStrokeWidth(20);
        }

        if (isStrokePaint) {
            drawable.getPaint().setStyle(Paint.Style.STROKE);
        } else {
            drawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        }
        drawable.getPaint().setColor(path_color);

    }

    public ShapeDrawable getDrawable() {
        return drawable;
    }
}
