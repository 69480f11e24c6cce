/*
 * Measures a bounding sphere seen from a view position along an axis: its near and far surface
 * distances, obtained as the sphere center's Distances.distance value minus and plus the radius.
 * It also gives half the scale over each of those distances as a ratio, with the span being twice
 * the larger ratio.
 */
package unnamed;

import annotations.NotNull;

import geom.DoublePoint3;
import geom.DoubleVector3;

public class ProjectedExtent {
    private double nearRatio, farRatio;
    private double nearDistance, farDistance;

    public double getNearDistance() {
        return nearDistance;
    }

    public double getFarDistance() {
        return farDistance;
    }

    public double getSpan() {
        return 2 * Math.max(nearRatio, farRatio);
    }

    public ProjectedExtent(DoublePoint3 viewPosition, DoubleVector3 axis,
            @NotNull BoundingBox2 bb, double scale) {
        double r = bb.getRadius();
        DoublePoint3 centerTransformed = bb.getCenter();
        double dist = Distances.distance(centerTransformed.x - viewPosition.x,
                centerTransformed.y - viewPosition.y,
                centerTransformed.z - viewPosition.z, axis.x, axis.y, axis.z);
        nearDistance = dist - r;
        // Distances within EPSILON of zero, including tiny negative ones, become +EPSILON, which
        // keeps both ratios finite.
        if (Math.abs(nearDistance) < Config.EPSILON)
            nearDistance = Config.EPSILON;

        farDistance = dist + r;
        if (Math.abs(farDistance) < Config.EPSILON)
            farDistance = Config.EPSILON;

        // For example, scale 1, dist 10 and r 2 give ratios 0.0625 and ≈ 0.0417, for a span of
        // 0.125.
        nearRatio = 0.5 * scale / Math.abs(nearDistance);
        farRatio = 0.5 * scale / Math.abs(farDistance);
    }

}
