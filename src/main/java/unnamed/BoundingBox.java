/*
 * Integer rectangle with a cached center. It tests points with inclusive edges and tests overlap
 * with other boxes using strict edges.
 */
package unnamed;

//边框
public final class BoundingBox{
        /** 中心坐标 */
        public int centerX, centerY;
        /** 左上右下四个坐标值 */
        public int left, top, right, bottom;

        /**
         * The arguments run x range then y range, not left, top, right, bottom.
         */
        public BoundingBox(int xMin, int xMax, int yMin, int yMax) {
            set(xMin, xMax, yMin, yMax);
        }

        public final void set(int xMin, int xMax, int yMin, int yMax) {
            this.left = xMin;
            this.top = yMin;
            this.right = xMax;
            this.bottom = yMax;
            // Integer division truncates, e.g. xMin 1 and xMax 4 give centerX 2.
            centerX = (xMin + xMax) / 2;
            centerY = (yMin + yMax) / 2;
        }

        public final boolean contains(int x, int y) {
            return left <= x && x <= right && top <= y && y <= bottom;
        }

        /** Returns whether two bounding boxes overlap each other. */
        public final boolean intersects(BoundingBox box) {
            if (box == null) {
                return false;
            }
            int x1 = box.left;
            int x2 = box.right;
            int y1 = box.top;
            int y2 = box.bottom;
            // Shared edges do not count: boxes spanning x 0..10 and 10..20 give false here.
            return x1 < this.right && this.left < x2 && y1 < this.bottom && this.top < y2;
        }
    }
