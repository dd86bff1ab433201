/*
 * Splits a simple polygon, given as interleaved x,y doubles, into triangles by ear clipping and
 * returns the original vertex indices, three per triangle. triangulate puts the vertices in
 * clockwise order by the shoelace sum and records each corner's turn sign. It then repeatedly
 * clips a non-reflex corner whose triangle holds no tested vertex and recomputes the two
 * neighbouring turns. The working lists are reused fields, so the returned list is overwritten by
 * the next call.
 */
package unnamed;

/**
 * Ear clipping triangulation of a polygon given as interleaved x/y coordinates.
 */
public final class EarClipTriangulator {

    /**
     * Vertex v's x is coords[2v] and its y is coords[2v+1]; indices are doubled by shifting left
     * one bit.
     */
    private double[] coords;
    private int vertexCount;
    /**
     * Shares remainingVertices' backing array and maps each current position to an original vertex
     * index, so removing from remainingVertices also removes from this order. Indices are narrowed
     * to short, which holds vertex numbers up to 32767.
     */
    private short[] vertexOrder;
    private final ShortArrayList remainingVertices = new ShortArrayList();
    /**
     * One turn sign per current position (1 convex, -1 reflex, 0 collinear), kept aligned with
     * vertexOrder.
     */
    private final IntList neighbors = new IntList();
    private final ShortArrayList triangles = new ShortArrayList();

    /**
     * Returns 1 for a clockwise turn in a y-up frame, -1 for counterclockwise and 0 for collinear
     * points. For example, (0,0),(1,0),(0,1) gives 1*(0-1) = -1.
     */
    private static int orientation(double x1, double y1, double x2, double y2, double x3, double y3) {
        double detOrient = x1 * (y3 - y2) + x2 * (y1 - y3) + x3 * (y2 - y1);
        return (int) Math.signum(detOrient);
    }

    private int turnAt(int v) {
        int v0 = this.vertexOrder[this.prevIndex(v)];
        v0 = v0 << 1;
        int v1 = this.vertexOrder[v];
        v1 = v1 << 1;
        int v2 = this.vertexOrder[this.nextIndex(v)];
        v2 = v2 << 1;

        return orientation(
                this.coords[v0], this.coords[v0 + 1],
                this.coords[v1], this.coords[v1 + 1],
                this.coords[v2], this.coords[v2 + 1]
        );
    }

    /**
     * Neighbours wrap over the current vertexCount, which shrinks as corners are clipped; with 5
     * vertices, prevIndex(0) is 4.
     */
    private int prevIndex(int ix) {
        if (ix == 0) {
            ix = this.vertexCount;
        }
        return ix - 1;
    }

    private int nextIndex(int ix) {
        return (ix + 1) % this.vertexCount;
    }

    public final ShortArrayList triangulate(double[] coords) {
        // An odd-length array drops its last value, since vertexCount is n / 2.
        int n = coords.length;
        this.coords = coords;
        this.vertexCount = n / 2;
        ShortArrayList rv = this.remainingVertices;
        rv.size = 0;
        rv.reserve(this.vertexCount);
        rv.size = this.vertexCount;
        this.vertexOrder = rv.elements;
        int ec = this.vertexCount - 1;
        double area = 0;
        // The shoelace sum is twice the signed area, and a negative total means clockwise.
        for (int i = 0; i < this.vertexCount; ++i) {
            int j = (i + 1) % this.vertexCount;
            area += coords[2 * i] * coords[2 * j + 1] - coords[2 * j] * coords[2 * i + 1];
        }
        boolean clockwise = area < 0;
        for (int i = 0; i < this.vertexCount; ++i) {
            // The order is reversed for counterclockwise input and kept for clockwise input, so
            // that a convex corner turns 1 and a reflex corner turns -1.
            this.vertexOrder[i] = (short) (clockwise ? i : ec - i);
        }
        IntList nv = this.neighbors;
        nv.size = 0;
        nv.reserve(this.vertexCount);
        for (int i = 0; i < this.vertexCount; ++i) {
            nv.add(this.turnAt(i));
        }
        ShortArrayList t = this.triangles;
        t.size = 0;
        // A polygon with k vertices yields k - 2 triangles, so 4 vertices give 6 indices. Fewer
        // than 3 vertices give none.
        t.reserve(Math.max(0, this.vertexCount - 2) * 3);
        // This is the same array as neighbors.elements, and it is refreshed in place after each
        // removal.
        int[] turns = this.neighbors.elements;
        while (this.vertexCount > 3) {
            int count = this.vertexCount;
            int ear = 0;
            search:
            while (true) {
                if (ear < count) {
                    int[] types = this.neighbors.elements;
                    if (types[ear] != -1) {
                        int prev = this.prevIndex(ear);
                        int next = this.nextIndex(ear);
                        int p0 = this.vertexOrder[prev] << 1;
                        int p1 = this.vertexOrder[ear] << 1;
                        int p2 = this.vertexOrder[next] << 1;
                        double x0 = this.coords[p0];
                        double y0 = this.coords[p0 + 1];
                        double x1 = this.coords[p1];
                        double y1 = this.coords[p1 + 1];
                        double x2 = this.coords[p2];
                        double y2 = this.coords[p2 + 1];
                        // Walks every position outside the candidate's three, from after next
                        // around to prev. Reaching prev without a blocker keeps ear as the chosen
                        // corner.
                        while (true) {
                            next = this.nextIndex(next);
                            if (next == prev) {
                                break search;
                            }
                            // Corners with turn 1 are skipped, so only reflex or collinear corners
                            // are tested against the triangle.
                            if (types[next] != 1) {
                                int p = this.vertexOrder[next] << 1;
                                double px = this.coords[p];
                                double py = this.coords[p + 1];
                                // another vertex lies inside the candidate triangle
                                if (orientation(x2, y2, x0, y0, px, py) >= 0
                                        && orientation(x0, y0, x1, y1, px, py) >= 0
                                        && orientation(x1, y1, x2, y2, px, py) >= 0) {
                                    break;
                                }
                            }
                        }
                    }
                    ++ear;
                    continue;
                }

                // no ear found: take the first vertex whose turn isn't -1, or the first vertex
                int[] types = this.neighbors.elements;
                ear = 0;
                while (true) {
                    if (ear >= count) {
                        ear = 0;
                        break;
                    }
                    if (types[ear] != -1) {
                        break;
                    }
                    ++ear;
                }
                break;
            }

            short[] order = this.vertexOrder;
            ShortArrayList tri = this.triangles;
            tri.add(order[this.prevIndex(ear)]);
            tri.add(order[ear]);
            tri.add(order[this.nextIndex(ear)]);

            ShortArrayList remaining = this.remainingVertices;
            int remainingSize = remaining.size;
            if (ear >= remainingSize) {
                throw new IndexOutOfBoundsException("index can't be >= size: " + ear + " >= " + remaining.size);
            }
            short[] remainingItems = remaining.elements;
            remainingSize--;
            remaining.size = remainingSize;
            // With the flag set, later entries shift down one slot, which keeps the circular order
            // that prevIndex and nextIndex rely on.
            if (remaining.growable) {
                System.arraycopy(remainingItems, ear + 1, remainingItems, ear, remainingSize - ear);
            } else {
                remainingItems[ear] = remainingItems[remainingSize];
            }

            IntList turnList = this.neighbors;
            int turnSize = turnList.size;
            if (ear >= turnSize) {
                throw new IndexOutOfBoundsException("index can't be >= size: " + ear + " >= " + turnList.size);
            }
            int[] turnItems = turnList.elements;
            turnSize--;
            turnList.size = turnSize;
            if (turnList.ordered) {
                System.arraycopy(turnItems, ear + 1, turnItems, ear, turnSize - ear);
            } else {
                turnItems[ear] = turnItems[turnSize];
            }

            // After removal, position ear holds the old next vertex, wrapping to 0 if the last
            // position was clipped. Clipping position 4 of 5 leaves prev 3 and ear 0, the only two
            // corners whose turns change.
            --this.vertexCount;
            int prev = this.prevIndex(ear);
            if (ear == this.vertexCount) {
                ear = 0;
            }
            turns[prev] = this.turnAt(prev);
            turns[ear] = this.turnAt(ear);
        }

        // The last three remaining vertices form the final triangle.
        if (this.vertexCount == 3) {
            t.add(this.vertexOrder[0]);
            short vertex = this.vertexOrder[1];
            t.add(vertex);
            vertex = this.vertexOrder[2];
            t.add(vertex);
        }

        return this.triangles;
    }
}
