package unnamed;

import app.resource.PointFormat;
import geom.DoublePoint3;
import geom.DoubleVector3;

/** Casts a view ray of a candidate (a located camera) onto the point cloud of a campaign. */
public final class SurfaceCaster {

    private SurfaceCaster() {
    }

    /**
     * The nearest point of the campaign's cloud that lies on the ray from the candidate's position (taken in the given
     * format) along the direction, within a pick tolerance that widens with the distance; null when the campaign has
     * no cloud or the ray meets none of its points.
     */
    public static DoublePoint3 cast(Candidate candidate, DoubleVector3 direction, Campaign campaign, PointFormat format) {
        ConverterBase cloud = campaign == null ? null : campaign.getConverter();
        DoublePoint3 origin = PickSupport.computeLocation(candidate, null, format);
        // A zero direction cannot be normalized, so it gives no hit.
        if (cloud == null || cloud.getRoot() == null || origin == null || direction.lengthSquared() == 0.0) {
            return null;
        }
        DoubleVector3 unit = new DoubleVector3(direction);
        unit.normalize();
        // These are one-element arrays because the lambda may capture only effectively final
        // locals, yet it must update the best hit.
        double[] nearest = { Double.POSITIVE_INFINITY };
        DoublePoint3[] hit = new DoublePoint3[1];
        cloud.getRoot().traverse(Strategy.DEPTH_FIRST, node -> {
            SurfacePoint entry = ((CachedShape) node).getBounds(true).findHit(origin, unit);
            // Skips a box that the ray misses or enters no nearer than the best hit so far.
            if (entry == null || entry.getPosition().distance(origin) >= nearest[0]) {
                return false;
            }
            for (CloudPoint point : (CachedShape) node) {
                double x = point.getX() - origin.x, y = point.getY() - origin.y, z = point.getZ() - origin.z;
                // along is the distance of the point's projection on the ray. |p|² minus along² is
                // the squared distance from the ray.
                double along = x * unit.x + y * unit.y + z * unit.z;
                // The tolerance widens with distance beyond 1: at along 10 it is ten times
                // PICK_TOLERANCE.
                double tolerance = PickSupport.PICK_TOLERANCE * Math.max(1.0, along);
                // Only points in front of the origin and nearer than the best hit so far count.
                if (along > 0.0 && along < nearest[0] && x * x + y * y + z * z - along * along <= tolerance * tolerance) {
                    nearest[0] = along;
                    hit[0] = point.getPosition();
                }
            }
            return true;
        }, new TraversalContext(), false);
        return hit[0];
    }
}
