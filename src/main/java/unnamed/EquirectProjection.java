package unnamed;

import geom.FloatVector3;
import geom.IntPoint;
import geom.Point2;

/**
 * The equirectangular projection of panoramas: longitude runs over the image width from -pi (left) to pi,
 * latitude over its height from pi/2 (top) to -pi/2; z is up.
 */
public final class EquirectProjection {

    private EquirectProjection() {
    }

    /** The pixel of a w x h panorama that the direction (x, y, z) falls on. */
    public static Point2 sphereToPlane(double x, double y, double z, int w, int h) {
        double r = Math.sqrt(x * x + y * y + z * z);
        // A zero vector has no direction; it maps to the image centre, longitude 0 and latitude 0.
        if (r == 0) {
            return new Point2(w / 2.0, h / 2.0);
        }
        double lon = Math.atan2(y, x);
        // Clamped because rounding can push z / r just past ±1, where asin returns NaN.
        double lat = Math.asin(Math.max(-1, Math.min(1, z / r)));
        // Example: direction (1, 0, 0) on a 200 x 100 image gives pixel (100, 50).
        return new Point2((lon + Math.PI) / (2 * Math.PI) * w, (Math.PI / 2 - lat) / Math.PI * h);
    }

    /** Sets ray to the unit direction through pixel (px, py) of a w x h panorama. */
    public static void pixelToVectorInto(double px, double py, int w, int h, FloatVector3 ray) {
        // The inverse of sphereToPlane: pixel (w/2, h/2) gives the direction (1, 0, 0).
        double lon = px / w * 2 * Math.PI - Math.PI;
        double lat = Math.PI / 2 - py / h * Math.PI;
        double c = Math.cos(lat);
        ray.set((float) (c * Math.cos(lon)), (float) (c * Math.sin(lon)), (float) Math.sin(lat));
    }

    /**
     * The pixel of a 2:1 panorama image wimWidth wide (at level 0, else halved per level) that pixel (i, j) of a
     * panorama width wide corresponds to (the tile size of the image is not needed for that).
     */
    public static IntPoint tileIndexAt(int i, int j, int level, int width, int tileSize, int wimWidth) {
        // Halved once per level and never below 1; a negative level counts as 0. Example: 4096 at
        // level 2 gives 1024.
        int target = Math.max(1, wimWidth >> Math.max(0, level));
        // Long arithmetic keeps i * target from overflowing int; y is divided by width too,
        // because the source is also 2:1.
        long x = (long) i * target / Math.max(1, width);
        long y = (long) j * target / Math.max(1, width);
        // x is capped at target - 1 and y at target / 2 - 1, the last column and row of the 2:1
        // image.
        return new IntPoint((int) Math.min(target - 1, x), (int) Math.min(target / 2 - 1, Math.max(0, y)));
    }

    /** An angle in radians as the unit the user sees (degrees). */
    public static Double radiansToUnit(double radians) {
        return Math.toDegrees(radians);
    }

    public static Double unitToRadians(double degrees) {
        return Math.toRadians(degrees);
    }
}
