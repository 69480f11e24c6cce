package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * Picking of the rotation rings of the transform gizmo: where the view line meets a ring.
 */
public final class IntersectionMath {

    private IntersectionMath() {
    }

    /**
     * The point where the view line meets the ring about {@code axis} through {@code center}: the line's point in the
     * ring's plane, kept only where its distance from the center lies within {@code width} of {@code radius} (widened
     * by {@code overlapFactor} times the radius when {@code overlap} is set).
     *
     * @param center        the ring's center
     * @param axis          the ring's axis (the normal of its plane)
     * @param radius        the ring's radius
     * @param width         how far off the ring a point may lie and still pick it
     * @param linePoint     a point of the view line
     * @param lineDirection the view line's direction (either way along it)
     * @return the point on the ring's plane, or null where the line misses the ring or runs along its plane
     */
    public static DoublePoint3 intersectHandle(DoublePoint3 center, DoubleVector3 axis, double radius, double width,
            DoublePoint3 linePoint, DoublePoint3 lineDirection, boolean overlap, double overlapFactor) {
        // Any missing input means no pick rather than an exception. Width and radius are not
        // checked.
        if (center == null || axis == null || linePoint == null || lineDirection == null) {
            return null;
        }
        // The hit is where the line crosses the ring's plane. A null hit, as for a line running
        // along the plane, means no pick.
        DoublePoint3 hit = Distances.intersectLineWithPlane(linePoint, new DoubleVector3(lineDirection), center, axis);
        if (hit == null) {
            return null;
        }
        // Overlap widens the band by a share of the radius. For example, width 0.1, radius 2 and
        // factor 0.05 give a tolerance of 0.2.
        double tolerance = overlap ? width + overlapFactor * radius : width;
        // This is the distance off the ring itself, on either side. A hit 2.15 from the center of
        // a radius-2 ring is 0.15 off.
        double offRing = Math.abs(Distances.distance(hit, center) - radius);
        return offRing <= tolerance ? hit : null;
    }
}
