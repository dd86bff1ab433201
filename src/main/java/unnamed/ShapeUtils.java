/*
 * Static helpers for shape drawing: trimming a path to a fractional window with an offset and
 * wraparound, building straight or cubic segments, caching screen density, estimating a matrix's
 * scale, hashing four floats and comparing integer triples. The PathMeasure, scratch paths and
 * point buffer are shared static objects reused on every call, so calls must not overlap across
 * threads.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import java.io.Closeable;

public final class ShapeUtils {
  public static final int LARGE_LIMIT = 1000000000;
  private static final PathMeasure pathMeasure = new PathMeasure();
  private static final Path tempPath = new Path();
  private static final Path tempSegmentPath = new Path();
  private static final float[] pointBuffer = new float[4];
  private static final float SQRT_2 = (float)Math.sqrt(2.0D);
  /**
   * The value -1 marks that the density has not been read yet.
   */
  private static float cachedDensity = -1.0F;

  private ShapeUtils() {}

  /**
   * start and end are fractions of the path length and offset shifts both. For example, with
   * length 100, start 0.8, end 1.0 and offset 0.1, the window becomes 90..110. The segment 90..100
   * is taken, then 0..10 is appended.
   */
  public static void applyTrimPath(Path path, float start, float end, float offset) {
    TraceLogger.beginSection("applyTrimPathIfNeeded");
    PathMeasure pathMeasure = ShapeUtils.pathMeasure;
    pathMeasure.setPath(path, false);
    float length = pathMeasure.getLength();
    // start 1 with end 0, a window covering the whole path (end − start ≈ 1), or a path shorter
    // than one unit all leave the path unchanged.
    if (start == 1.0F && end == 0.0F) {
      TraceLogger.endSection("applyTrimPathIfNeeded");
      return;
    }
    if (length < 1.0F || Math.abs(end - start - 1.0F) < 0.01D) {
      TraceLogger.endSection("applyTrimPathIfNeeded");
      return;
    }
    float scaledStart = start * length;
    float scaledEnd = end * length;
    start = Math.min(scaledStart, scaledEnd);
    end = Math.max(scaledStart, scaledEnd);
    offset *= length;
    start += offset;
    end += offset;
    // When both ends have moved past the end of the path, they wrap back into the range 0..length
    // together.
    if (start >= length && end >= length) {
      start = MathUtils2.floorMod(start, length);
      end = MathUtils2.floorMod(end, length);
    }
    if (start < 0.0F)
      start = MathUtils2.floorMod(start, length);
    if (end < 0.0F)
      end = MathUtils2.floorMod(end, length);
    // A window of zero length clears the path entirely.
    if (start == end) {
      path.reset();
      TraceLogger.endSection("applyTrimPathIfNeeded");
      return;
    }
    // If start is at or past end, the window crosses the path's origin, so start is made negative,
    // and the else-if branch below adds the part from start + length to length.
    if (start >= end)
      start -= length;
    Path trimmedPath = tempPath;
    trimmedPath.reset();
    pathMeasure.getSegment(start, end, trimmedPath, true);
    if (end > length) {
      Path wrappedSegment = tempSegmentPath;
      wrappedSegment.reset();
      pathMeasure.getSegment(0.0F, end % length, wrappedSegment, true);
      trimmedPath.addPath(wrappedSegment);
    } else if (start < 0.0F) {
      Path wrappedSegment = tempSegmentPath;
      wrappedSegment.reset();
      pathMeasure.getSegment(start + length, length, wrappedSegment, true);
      trimmedPath.addPath(wrappedSegment);
    }
    path.set(trimmedPath);
    TraceLogger.endSection("applyTrimPathIfNeeded");
  }

  /**
   * Trim start and end arrive as percentages (0–100) and the offset in degrees, so they are
   * divided into fractions; null properties leave the path untouched.
   */
  public static void applyTrimPathAnimation(Path path, @Nullable com.airbnb.lottie.animation.content.TrimPathContent properties) {
    if (properties == null)
      return;
    applyTrimPath(path, properties.getStart().getValue().floatValue() / 100.0F, properties.getEnd().getValue().floatValue() / 100.0F, properties.getOffset().getValue().floatValue() / 360.0F);
  }

  /**
   * Runtime exceptions from close are rethrown, while checked exceptions are swallowed.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null)
      try {
        closeable.close();
        return;
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        return;
      }
  }

  public static Path createCubicPath(PointF start, PointF end, PointF curve1, PointF curve2) {
    Path path = new Path();
    path.moveTo(start.x, start.y);
    // Control points are offsets from their endpoints; if either is missing or both are zero
    // vectors, a straight line is drawn instead.
    if (curve1 == null || curve2 == null || (curve1.length() == 0.0F && curve2.length() == 0.0F)) {
      path.lineTo(end.x, end.y);
      return path;
    } 
    path.cubicTo(start.x + curve1.x, start.y + curve1.y, end.x + curve2.x, end.y + curve2.y, end.x, end.y);
    return path;
  }

  public static float getDensity() {
    if (cachedDensity == -1.0F)
      cachedDensity = Resources.getSystem().getDisplayMetrics().density; 
    return cachedDensity;
  }

  /**
   * Maps a diagonal vector of length 2 and halves its mapped length; translation cancels because
   * the mapped origin is subtracted. For example, a uniform scale of 3 gives a length of 6, so the
   * result is 3.
   */
  public static float getScale(Matrix matrix) {
    float[] points = pointBuffer;
    points[0] = 0.0F;
    points[1] = 0.0F;
    points[2] = SQRT_2;
    points[3] = SQRT_2;
    matrix.mapPoints(points);
    return (float)Math.hypot((points[2] - points[0]), (points[3] - points[1])) / 2.0F;
  }

  /**
   * A zero argument leaves the running hash unchanged instead of multiplying it to zero, so
   * all-zero input returns 17 and (1,0,0,0) returns 527; the float-to-int casts saturate rather
   * than wrap on overflow.
   */
  public static int hashFloats(float first, float second, float third, float fourth) {
    int hash = 17;
    if (first != 0.0F)
      hash = (int)(first * 527.0F); 
    int result = hash;
    if (second != 0.0F)
      result = (int)(second * (hash * 31)); 
    hash = result;
    if (third != 0.0F)
      hash = (int)(third * (result * 31)); 
    result = hash;
    if (fourth != 0.0F)
      result = (int)(fourth * (hash * 31)); 
    return result;
  }

  // Compares (x1, y1, z1) with (x2, y2, z2) in order; true when the first triple is not smaller.
  public static boolean isPointAfter(int x1, int y1, int z1, int x2, int y2, int z2) {
    boolean result = false;
    if (x1 < x2)
      return false; 
    if (x1 > x2)
      return true; 
    if (y1 < y2)
      return false; 
    if (y1 > y2)
      return true; 
    if (z1 >= z2)
      result = true; 
    return result;
  }
}
