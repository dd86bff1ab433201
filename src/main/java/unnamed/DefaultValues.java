/*
 * Shared constants: interface fields are implicitly public static final. Each PointF, the
 * PointHelper and the ColorFilter here is therefore a single instance seen by all users, and any
 * change to a point's coordinates shows up everywhere.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PointF;

public interface DefaultValues {

    Integer valueOne = 0x1;

    Integer valueTwo = 0x2;

    Integer valueThree = 0x3;

    Integer valueFour = 0x4;

    PointF pointA = new PointF();

    PointF pointB = new PointF();

    PointF pointC = new PointF();

    PointF pointD = new PointF();

    PointHelper pointHelper = new PointHelper();

    Float floatOne = 1f;

    Float floatTwo = 2f;

    Float floatThree = 3f;

    Float floatFour = 4f;

    Float floatFive = 5f;

    Float floatSix = 6f;

    Float floatSeven = 7f;

    Float floatEight = 8f;

    Float floatNine = 9f;

    Float floatTen = 10f;

    Float floatEleven = 11f;

    Float floatTwelve = 12f;
    /**
     * Refers to the same Float object as floatTwelve.
     */
    Float floatTwelveAlias = floatTwelve;
    Float floatThirteen = 13f;

    ColorFilter colorFilter = new ColorFilter();


}
