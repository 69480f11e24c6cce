package unnamed;

import geom.DoublePoint3;

/** The size of a point-cloud tile as seen from a point: the angle (radians) its bounding sphere spans. */
public final class ProjectedSizes {
    private final double size;

    private ProjectedSizes(double size) {
        this.size = size;
    }

    /** The angle the tile's bounds span from the eye; a full turn (2 pi) when the eye is inside them. */
    public static ProjectedSizes measure(DoublePoint3 eye, CachedShape node) {
        BoundingBox2 bounds = node.getBounds(true);
        if (!BoundingBox2.isValid(bounds)) {
            // Invalid bounds span no angle at all.
            return new ProjectedSizes(0.0);
        }
        double radius = bounds.getRadius();
        double distance = eye.distance(bounds.getCenter());
        // asin(r/d) is half the angle: r 1, d 2 gives 2·asin(0.5) = π/3 ≈ 1.047. At d ≤ r the
        // ratio would be 1 or more, so a full turn is used.
        return new ProjectedSizes(distance <= radius ? 2.0 * Math.PI : 2.0 * Math.asin(radius / distance));
    }

    public double getSize() {
        return size;
    }
}
