/*
 * Mutable integer x, y pair that can be copied field by field into an existing instance.
 */
package grid;

// mutable coordinate pair
public final class Point2 {
    public int x, y;

    public Point2() {}

    public Point2(int px, int py) {
        x = px;
        y = py;
    }

    /**
     * Overwrites other in place instead of allocating; a null argument throws
     * NullPointerException.
     */
    public final void copyTo(Point2 other) {
        other.x = x;
        other.y = y;
    }

    public final String toString() {
        return "(" + x + "," + y + ")";
    }
}
