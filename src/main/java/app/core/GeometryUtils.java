/*
 * Float helpers for linear interpolation and Euclidean distance, including the distance from a
 * point to a rectangle's farthest corner.
 */
package app.core;

public final class GeometryUtils {

    public static float lerp(float a, float b, float t) {
        // t is not clamped. t = 0 gives a, t = 1 gives b, and values outside 0 to 1 extrapolate.
        // For example, a = 2, b = 6, t = 0.25 gives 1.5 + 1.5 = 3.
        return (1.0f - t) * a + t * b;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    // Distance from the point to the farthest corner of the rectangle.
    public static float maxDistanceToBounds(float px, float py, float left, float top, float right, float bottom) {
        return maxOfFour(distance(px, py, left, top), distance(px, py, right, top), distance(px, py, right, bottom), distance(px, py, left, bottom));
    }

    private static float maxOfFour(float a, float b, float c, float d) {
        if (a > b && a > c && a > d) {
            return a;
        }
        // The comparisons are strict, so ties fall through to later candidates. These still hold
        // the same maximum value.
        if (b > c && b > d) {
            return b;
        }
        return c > d ? c : d;
    }
}
