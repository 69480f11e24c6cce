package unnamed;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;
import geom.ClickEvent;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import java.util.ArrayList;
import java.util.List;
import javafx.util.Pair;

/** Static look-ups in point lists: bounds, the segment of a polyline nearest to a point or at a length, plane cuts. */
public final class ListLookup {

    /**
     * Squared segment lengths and differences of plane distances below this count as zero.
     */
    private static final double EPSILON = 1e-12;

    private ListLookup() {
    }

    /** The box around the points of {@code points} (tuples of floats or doubles). */
    public static BoundingBox2 boundsOf(List<?> points) {
        final BoundingBox2 box = new BoundingBox2();
        if (points != null)
            box.addPoints(points);
        return box;
    }

    /**
     * The segment of the polyline {@code vertices} nearest to {@code point} (closed from the last vertex back to the
     * first when {@code closed}): its index, the length of the line before it, the parameter in [0, 1] of the foot
     * of the point on it, and its ends. Null for fewer than two vertices.
     */
    public static Interpolation findSegment(ClickEvent point, List<? extends Coordinate> vertices, boolean closed) {
        if (point == null || vertices == null || vertices.size() < 2)
            return null;
        // A closed line has one more segment, from the last vertex back to the first; the modulo
        // below wraps the end index to 0.
        final int count = closed ? vertices.size() : vertices.size() - 1;
        Interpolation best = null;
        double bestDistance = Double.POSITIVE_INFINITY, start = 0;
        for (int i = 0; i < count; i++) {
            final Coordinate a = vertices.get(i), b = vertices.get((i + 1) % vertices.size());
            final double dx = b.x() - a.x(), dy = b.y() - a.y(), dz = b.z() - a.z();
            final double len2 = dx * dx + dy * dy + dz * dz;
            // Projection of the point onto the segment as a fraction of its length; a segment of
            // near-zero length uses its start. Example: a=(0,0,0), b=(2,0,0) and point (1,1,0)
            // give t=0.5.
            double t = len2 < EPSILON ? 0
                    : ((point.x() - a.x()) * dx + (point.y() - a.y()) * dy + (point.z() - a.z()) * dz) / len2;
            // Clamped so the foot stays on the segment: a point beyond an end is measured to that
            // end.
            t = Math.max(0, Math.min(1, t));
            final double d = Distances.distance(point.x(), point.y(), point.z(), a.x() + t * dx, a.y() + t * dy,
                    a.z() + t * dz);
            // Strict comparison keeps the earliest segment when two are equally near.
            if (d < bestDistance) {
                bestDistance = d;
                best = new Interpolation(i, start, t, a, b);
            }
            // Added for every segment, not only the best one, so start is always the line length
            // before segment i.
            start += Math.sqrt(len2);
        }
        return best;
    }

    /**
     * The segment of the polyline {@code points} at the length {@code length} from its start: the segment's index
     * and the length left along it. Null when the length lies outside the line.
     */
    public static Pair<Integer, Double> findSegment(List<FloatPoint3> points, double length) {
        if (points == null || length < 0)
            return null;
        double left = length;
        for (int i = 0; i + 1 < points.size(); i++) {
            final double segment = points.get(i).distance(points.get(i + 1));
            // A length that falls on a shared vertex goes to the earlier segment, with that
            // segment's full length left. Length 0 gives segment 0 with 0 left. A length past the
            // end, or fewer than two points, gives null.
            if (left <= segment)
                return new Pair<>(i, left);
            left -= segment;
        }
        return null;
    }

    /**
     * Where the polyline {@code points} (closed when {@code closed}) crosses the plane through {@code origin} with
     * {@code normal}, in the order of the line.
     */
    public static List<DoublePoint3> findIntersections(List<FloatPoint3> points, boolean closed, DoublePoint3 origin,
            DoubleVector3 normal) {
        final List<DoublePoint3> result = new ArrayList<>();
        if (points == null || points.size() < 2)
            return result;
        final int count = closed ? points.size() : points.size() - 1;
        for (int i = 0; i < count; i++) {
            final FloatPoint3 a = points.get(i), b = points.get((i + 1) % points.size());
            final double da = (a.x - origin.x) * normal.x + (a.y - origin.y) * normal.y + (a.z - origin.z) * normal.z;
            final double db = (b.x - origin.x) * normal.x + (b.y - origin.y) * normal.y + (b.z - origin.z) * normal.z;
            // Skips segments with both ends strictly on one side, and segments parallel to the
            // plane (nearly equal signed distances), which also keeps the division below away from
            // zero.
            if ((da < 0 && db < 0) || (da > 0 && db > 0) || Math.abs(da - db) < EPSILON)
                continue;
            // Fraction along a to b where the signed distance crosses zero. The normal need not be
            // unit length, since its scale cancels. Example: da=1, db=-3 give t=0.25.
            final double t = da / (da - db);
            result.add(new DoublePoint3(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y), a.z + t * (b.z - a.z)));
        }
        return result;
    }

    /**
     * Whether the points {@code xyz} (x, y, z of each in a row) lie on one plane within {@code tolerance}: the
     * plane through their centre across the direction of least spread.
     */
    public static boolean checkSpread(double[] xyz, double tolerance) {
        // Trailing values that do not make a full x, y, z triple are ignored.
        final int n = xyz.length / 3;
        // Up to three points always lie on a plane; an empty array gives false.
        if (n < 4)
            return n > 0;
        final double[] c = new double[3];
        for (int i = 0; i < n; i++)
            for (int k = 0; k < 3; k++)
                c[k] += xyz[3 * i + k] / n;
        // Unnormalised scatter matrix; scaling it would not change its eigenvectors.
        final Matrix cov = new Matrix(3, 3);
        for (int i = 0; i < n; i++)
            for (int r = 0; r < 3; r++)
                for (int s = 0; s < 3; s++)
                    cov.set(r, s, cov.get(r, s) + (xyz[3 * i + r] - c[r]) * (xyz[3 * i + s] - c[s]));
        final EigenvalueDecomposition eig = cov.eig();
        final double[] values = eig.getRealEigenvalues();
        // The eigenvector of the smallest eigenvalue is the plane's normal.
        int least = 0;
        for (int k = 1; k < 3; k++)
            if (values[k] < values[least])
                least = k;
        final Matrix v = eig.getV();
        // Each point's signed distance from the plane, in the units of the coordinates, is
        // compared with the tolerance.
        for (int i = 0; i < n; i++) {
            double d = 0;
            for (int k = 0; k < 3; k++)
                d += (xyz[3 * i + k] - c[k]) * v.get(k, least);
            if (Math.abs(d) > tolerance)
                return false;
        }
        return true;
    }
}
