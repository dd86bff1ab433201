package unnamed;

/**
 * The ColorGradient class represents the color shape of a
 * gradient
 */
public class ColorGradient
{
    /**
     * Both arrays are stored as passed, without copying, and the getters return the same arrays.
     * Changes made through them or by interpolate are seen by every holder.
     */
    private final float[] positions;
    private final int[] colors;

    /**
     * @param positions define the Stops values
     * @param colors define the colors
     */
    public ColorGradient(float[] positions, int[] colors)
    {

        this.positions = positions;
        this.colors = colors;
    }

    public int[] getColors()
    {
        return colors;
    }

    public float[] getPositions()
    {
        return positions;
    }

    public int getColorCount()
    {
        return colors.length;
    }

    /**
     * This method performs a linear interpolation between two existing colorshapes
     * and sets the result into the current object.
     *
     * @param left reference to the left interpolation partner
     * @param right reference to the right interpolation partner
     * @param fraction interpolation parameter
     */
    public void interpolate(ColorGradient left, ColorGradient right, float fraction)
    {
        int leftGradientCount = left.colors.length;
        int rightGradientCount = right.colors.length;
        // Only the color counts are compared. If this gradient's arrays or either positions array
        // is shorter, an ArrayIndexOutOfBoundsException is thrown partway through, leaving this
        // gradient half written.
        if (leftGradientCount != rightGradientCount)
        {
            throw new IllegalArgumentException("Cannot interpolate between gradients. Lengths vary ("+
                    leftGradientCount+" vs "+rightGradientCount+")");
        }

        for (int i=0; i < leftGradientCount; i++)
        {
            this.positions[i] = com.airbnb.lottie.utils.MiscUtils.lerp(left.positions[i], right.positions[i], fraction);
            this.colors[i] = com.airbnb.lottie.utils.GammaEvaluator.evaluate(fraction, left.colors[i], right.colors[i]);
        }
    }
}
