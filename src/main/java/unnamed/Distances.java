package unnamed;

import geom.ClickEvent;
import geom.Coordinate;
import geom.Direction3;
import geom.DoublePoint3;
import geom.DoubleTuple3;
import geom.DoubleVector2;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Point2;
import geom.Vector2;
import geom.Vector3;
import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple3d;

/**
 * Static 3D geometry: distances, directions, products, projections and line/plane intersections
 * between the point and vector types of package geom. Results are new objects; arguments are not changed.
 * Double results come from double or mixed arguments, float results from float arguments.
 */
public final class Distances {

    /** Factor from a cube's edge to its diagonal. */
    public static final double DIAGONAL_FACTOR = Math.sqrt(3.0);
    /** Size of a handle relative to the view's scale. */
    public static final double SIZE_FACTOR = 0.05;

    /**
     * Threshold below which lengths, squared lengths and determinants count as zero; against a
     * squared length it means a length under 1e-6.
     */
    private static final double EPSILON = 1e-12;

    private Distances() {
    }

    // ---- distances

    public static double distance(ClickEvent a, ClickEvent b) {
        return Math.sqrt(distanceSquared(a, b));
    }

    /** Signed distance of the offset along {@code axis}: dot(offset, axis)/|axis| (the side of a cut plane). */
    public static double distance(Vector2 offset, Vector2 axis) {
        // An axis shorter than EPSILON gives 0 and not a division by zero.
        return dotWithAxis(offset, axis);
    }

    public static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Math.sqrt(squaredDistance(x1, y1, z1, x2, y2, z2));
    }

    public static double distance(Tuple2d a, Tuple2d b) {
        final double dx = a.x - b.x, dy = a.y - b.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** Plane points are both 2D tuples and 3-component values (z 0): measured in the plane. */
    public static double distance(Point2 a, Point2 b) {
        // The casts pick the Tuple2d overload; without them this call would resolve to this method
        // again and never return.
        return distance((Tuple2d) a, (Tuple2d) b);
    }

    /** Distance of {@code point} from the line through {@code origin} along {@code direction}. */
    public static double distance(FloatPoint3 point, FloatPoint3 origin, FloatVector3 direction) {
        return pointLineDistance(point.x, point.y, point.z, origin.x, origin.y, origin.z, direction.x, direction.y,
                direction.z);
    }

    public static double distanceSquared(ClickEvent a, ClickEvent b) {
        return squaredDistance(a.x(), a.y(), a.z(), b.x(), b.y(), b.z());
    }

    public static double squaredDistance(ClickEvent a, ClickEvent b) {
        return distanceSquared(a, b);
    }

    public static double squaredDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
        final double dx = x1 - x2, dy = y1 - y2, dz = z1 - z2;
        return dx * dx + dy * dy + dz * dz;
    }

    public static double distanceBetween(ClickEvent a, ClickEvent b) {
        return distance(a, b);
    }

    public static double between(ClickEvent a, ClickEvent b) {
        return distance(a, b);
    }

    /** Vector from {@code a} to {@code b}. */
    public static FloatVector3 between(FloatPoint3 a, FloatPoint3 b) {
        return new FloatVector3(b.x - a.x, b.y - a.y, b.z - a.z);
    }

    /** Vector from {@code a} to {@code b}. */
    public static DoubleVector3 between(DoublePoint3 a, DoublePoint3 b) {
        return difference(b, a);
    }

    public static double pointDistance(ClickEvent a, ClickEvent b) {
        return distance(a, b);
    }

    public static double pointDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
        return distance(x1, y1, z1, x2, y2, z2);
    }

    /** Distance of {@code point} from the line through {@code origin} along {@code direction}. */
    public static double distanceTo(ClickEvent point, ClickEvent origin, ClickEvent direction) {
        return pointLineDistance(point.x(), point.y(), point.z(), origin.x(), origin.y(), origin.z(), direction.x(),
                direction.y(), direction.z());
    }

    /** Distance of the point (px,py,pz) from the line through (ox,oy,oz) along (dx,dy,dz). */
    public static double pointLineDistance(double px, double py, double pz, double ox, double oy, double oz,
            double dx, double dy, double dz) {
        final double len2 = dx * dx + dy * dy + dz * dz;
        final double vx = px - ox, vy = py - oy, vz = pz - oz;
        // A direction with a squared length under 1e-12 makes the line a single point, so this is
        // the plain distance to the origin.
        if (len2 < EPSILON)
            return Math.sqrt(vx * vx + vy * vy + vz * vz);
        // t is the parameter of the foot of the perpendicular: point (1,1,0), origin 0, direction
        // (2,0,0) gives t = 2/4 = 0.5, foot (1,0,0), distance 1.
        final double t = (vx * dx + vy * dy + vz * dz) / len2;
        return distance(px, py, pz, ox + t * dx, oy + t * dy, oz + t * dz);
    }

    /** Signed distance of the point (px,py,pz) from the plane through the origin with normal (nx,ny,nz). */
    public static double pointPlaneDistance(double px, double py, double pz, float ox, float oy, float oz, float nx,
            float ny, float nz) {
        final double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A zero normal gives 0, so every point counts as lying on the plane; point (0,0,5) with
        // normal (0,0,2) gives 10/2 = 5.
        return len < EPSILON ? 0.0 : ((px - ox) * nx + (py - oy) * ny + (pz - oz) * nz) / len;
    }

    /** Signed distance of {@code point} from the plane through {@code origin} with {@code normal}. */
    public static double signedDistance(ClickEvent point, ClickEvent origin, ClickEvent normal) {
        final double len = Math.sqrt(dot(normal, normal));
        // The sign follows the normal: positive on the side it points to, 0 for a normal shorter
        // than EPSILON.
        return len < EPSILON ? 0.0
                : ((point.x() - origin.x()) * normal.x() + (point.y() - origin.y()) * normal.y()
                        + (point.z() - origin.z()) * normal.z()) / len;
    }

    /** Shortest distance between the line through origin along direction and the axis through point along axis. */
    public static double distanceToAxis(ClickEvent origin, ClickEvent direction, ClickEvent point, ClickEvent axis) {
        return lineDistance(origin.x(), origin.y(), origin.z(), direction.x(), direction.y(), direction.z(), point.x(),
                point.y(), point.z(), axis.x(), axis.y(), axis.z(), null);
    }

    /** Distance of the integer point (x2,y2,z2) from (x1,y1,z1). */
    public static double distanceToPoint(double x1, double y1, double z1, int x2, int y2, int z2) {
        return distance(x1, y1, z1, x2, y2, z2);
    }

    /**
     * Shortest distance between the line through (ax,ay,az) along (adx,ady,adz) and the line through (bx,by,bz)
     * along (bdx,bdy,bdz); {@code closest}, when given, receives the closest point on the first line.
     */
    public static double lineDistance(double ax, double ay, double az, double adx, double ady, double adz, double bx,
            double by, double bz, double bdx, double bdy, double bdz, DoublePoint3 closest) {
        final DoubleVector3 u = new DoubleVector3(adx, ady, adz), v = new DoubleVector3(bdx, bdy, bdz);
        final DoubleVector3 w = new DoubleVector3(ax - bx, ay - by, az - bz);
        final double a = u.dot(u), b = u.dot(v), c = v.dot(v), d = u.dot(w), e = v.dot(w);
        final double den = a * c - b * b;
        // den = |u|²|v|² - (u·v)² is 0 for parallel lines; then the first line's origin (s = 0) is
        // used.
        final double s = Math.abs(den) < EPSILON ? 0.0 : (b * e - c * d) / den;
        // For parallel lines, t projects the first origin onto the second line; a zero second
        // direction leaves t at 0.
        final double t = Math.abs(den) < EPSILON ? (c < EPSILON ? 0.0 : e / c) : (a * e - b * d) / den;
        final double px = ax + s * adx, py = ay + s * ady, pz = az + s * adz;
        if (closest != null)
            closest.set(px, py, pz);
        // Lines along (1,0,0) through 0 and along (0,1,0) through (0,0,1) give s = t = 0 and
        // distance 1.
        return distance(px, py, pz, bx + t * bdx, by + t * bdy, bz + t * bdz);
    }

    public static double length(ClickEvent v) {
        return Math.sqrt(dot(v, v));
    }

    // ---- products

    public static double dot(ClickEvent a, ClickEvent b) {
        return a.x() * b.x() + a.y() * b.y() + a.z() * b.z();
    }

    public static double dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public static double dot(DoubleVector3 a, DoubleVector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public static double dotProduct(double x1, double y1, double z1, double x2, double y2, double z2) {
        return x1 * x2 + y1 * y2 + z1 * z2;
    }

    /** Dot product of {@code v} with the unit vector along {@code axis}. */
    public static double dotWithAxis(ClickEvent v, ClickEvent axis) {
        final double len = length(axis);
        return len < EPSILON ? 0.0 : dot(v, axis) / len;
    }

    /** Cosine of the angle between two vectors (0 for a zero vector). */
    public static double cosine(Tuple3d a, Tuple3d b) {
        final double ab = a.x * b.x + a.y * b.y + a.z * b.z;
        final double len = Math.sqrt((a.x * a.x + a.y * a.y + a.z * a.z) * (b.x * b.x + b.y * b.y + b.z * b.z));
        return len < EPSILON ? 0.0 : ab / len;
    }

    public static DoubleVector3 cross(ClickEvent a, ClickEvent b) {
        // Right-handed: x cross y gives z.
        return new DoubleVector3(a.y() * b.z() - a.z() * b.y(), a.z() * b.x() - a.x() * b.z(),
                a.x() * b.y() - a.y() * b.x());
    }

    public static FloatVector3 cross(FloatVector3 a, FloatVector3 b) {
        // The cast picks the double overload; without it the call would resolve to this method and
        // recurse.
        return new FloatVector3(cross((ClickEvent) a, b));
    }

    public static DoubleVector3 cross(double[] a, double[] b) {
        return new DoubleVector3(a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]);
    }

    /** Unit normal of the plane spanned by two vectors given as points from the origin. */
    public static FloatVector3 normalOf(FloatPoint3 a, FloatPoint3 b) {
        final FloatVector3 n = new FloatVector3(cross((ClickEvent) a, b));
        // Parallel or zero inputs give a zero vector, not NaN, because normalizeSafe leaves short
        // vectors unchanged.
        normalizeSafe(n);
        return n;
    }

    /** Unit normal of the plane spanned by two vectors given as points from the origin. */
    public static DoubleVector3 planeNormal(ClickEvent a, ClickEvent b) {
        final DoubleVector3 n = cross(a, b);
        normalizeSafe(n);
        return n;
    }

    /** Unit vector perpendicular to {@code v} (and, if possible, to the world's up axis). */
    public static DoubleVector3 perpendicular(ClickEvent v) {
        DoubleVector3 p = cross(v, upAxis());
        // v along the up axis has no cross product with it, so x serves instead: v = (0,0,3) gives
        // (0,3,0), normalised to (0,1,0).
        if (length(p) < EPSILON)
            p = cross(v, unitX());
        // A zero v stays a zero vector.
        normalizeSafe(p);
        return p;
    }

    /** Unit vector perpendicular to both {@code a} and {@code b}. */
    public static DoubleVector3 perpendicular(ClickEvent a, ClickEvent b) {
        final DoubleVector3 p = cross(a, b);
        normalizeSafe(p);
        return p;
    }

    /**
     * The part of {@code v} perpendicular to {@code normal}, i.e. {@code v} projected onto the plane of
     * {@code normal}; normalised when {@code normalize}.
     */
    public static DoubleVector3 perpendicular(ClickEvent v, ClickEvent normal, boolean normalize) {
        return projectOnPlane(v, normal, normalize);
    }

    // ---- differences and directions

    public static DoubleVector3 difference(ClickEvent a, ClickEvent b) {
        return new DoubleVector3(a.x() - b.x(), a.y() - b.y(), a.z() - b.z());
    }

    public static FloatVector3 difference(FloatPoint3 a, FloatPoint3 b) {
        return new FloatVector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /** {@code point - vector}. */
    public static DoublePoint3 difference(Coordinate point, Vector2 vector) {
        // A factor of -1 subtracts the vector.
        return offset(point, vector, -1.0);
    }

    public static DoubleVector2 difference(Point2 a, Point2 b) {
        return new DoubleVector2(a.x - b.x, a.y - b.y);
    }

    public static DoubleVector3 subtract(ClickEvent a, ClickEvent b) {
        return difference(a, b);
    }

    /** Vector from {@code a} to {@code b}. */
    public static DoubleVector3 vectorBetween(ClickEvent a, ClickEvent b) {
        // The arguments are swapped because difference(x, y) is x - y.
        return difference(b, a);
    }

    public static FloatVector3 vectorBetween(FloatPoint3 a, FloatPoint3 b) {
        return difference(b, a);
    }

    public static DoubleVector3 vectorFromTo(ClickEvent a, ClickEvent b) {
        return difference(b, a);
    }

    public static FloatVector3 floatVectorBetween(FloatPoint3 a, FloatPoint3 b) {
        return difference(b, a);
    }

    /** Vector from {@code a} to {@code b}. */
    public static DoubleVector3 displacement(ClickEvent a, ClickEvent b) {
        return difference(b, a);
    }

    /** Unit vector from {@code a} towards {@code b}. */
    public static DoubleVector3 direction(ClickEvent a, ClickEvent b) {
        final DoubleVector3 d = difference(b, a);
        normalizeSafe(d);
        return d;
    }

    public static FloatVector3 direction(FloatPoint3 a, FloatPoint3 b) {
        final FloatVector3 d = difference(b, a);
        normalizeSafe(d);
        return d;
    }

    public static DoubleVector3 directionBetween(ClickEvent a, ClickEvent b) {
        return direction(a, b);
    }

    public static DoubleVector3 directionTo(ClickEvent a, ClickEvent b) {
        return direction(a, b);
    }

    /** Unit vector from (x1,y1,z1) towards (x2,y2,z2). */
    public static DoubleVector3 normalizedDirection(float x1, float y1, float z1, float x2, float y2, float z2) {
        final DoubleVector3 d = new DoubleVector3(x2 - x1, y2 - y1, z2 - z1);
        normalizeSafe(d);
        return d;
    }

    public static DoublePoint3 midpoint(ClickEvent a, ClickEvent b) {
        return new DoublePoint3((a.x() + b.x()) / 2, (a.y() + b.y()) / 2, (a.z() + b.z()) / 2);
    }

    public static FloatPoint3 midpoint(FloatPoint3 a, FloatPoint3 b) {
        return new FloatPoint3((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
    }

    // ---- moving points

    /** {@code point + direction * distance}. */
    public static DoublePoint3 offset(ClickEvent point, ClickEvent direction, double distance) {
        return new DoublePoint3(point.x() + direction.x() * distance, point.y() + direction.y() * distance,
                point.z() + direction.z() * distance);
    }

    public static FloatPoint3 offset(FloatPoint3 point, FloatVector3 direction, double distance) {
        // The cast picks the double overload, which avoids recursion; the result is narrowed back
        // to float.
        return new FloatPoint3(offset((ClickEvent) point, direction, distance));
    }

    /** Vector from {@code from} to {@code to}. */
    public static DoubleVector3 offset(ClickEvent from, ClickEvent to) {
        return difference(to, from);
    }

    public static DoublePoint3 offset(ClickEvent point, DoubleVector3 vector) {
        return offset(point, vector, 1.0);
    }

    public static DoublePoint3 offset(ClickEvent point, Tuple3d vector) {
        return new DoublePoint3(point.x() + vector.x, point.y() + vector.y, point.z() + vector.z);
    }

    public static DoublePoint3 addVector(ClickEvent point, Tuple3d vector) {
        return offset(point, vector);
    }

    public static DoublePoint3 addScaled(ClickEvent point, ClickEvent direction, double distance) {
        return offset(point, direction, distance);
    }

    public static DoublePoint3 along(ClickEvent point, ClickEvent direction, double distance) {
        return offset(point, direction, distance);
    }

    public static DoublePoint3 pointAlong(ClickEvent point, ClickEvent direction, double distance) {
        return offset(point, direction, distance);
    }

    public static FloatPoint3 pointAlong(FloatPoint3 point, FloatVector3 direction, double distance) {
        return offset(point, direction, distance);
    }

    public static DoublePoint3 offsetPoint(ClickEvent point, ClickEvent direction, double distance) {
        return offset(point, direction, distance);
    }

    public static FloatPoint3 offsetPoint(FloatPoint3 point, FloatVector3 direction, double distance) {
        return offset(point, direction, distance);
    }

    public static DoublePoint3 offsetAlong(ClickEvent point, ClickEvent vector) {
        return offset(point, vector, 1.0);
    }

    public static DoublePoint3 offsetAlong(ClickEvent point, ClickEvent direction, double distance) {
        return offset(point, direction, distance);
    }

    /** {@code point + unit(direction) * distance}. */
    public static DoublePoint3 scaledOffset(ClickEvent point, ClickEvent direction, double distance) {
        final double len = length(direction);
        // A direction shorter than EPSILON returns a copy of the point, unmoved.
        return len < EPSILON ? new DoublePoint3(point.x(), point.y(), point.z()) : offset(point, direction, distance / len);
    }

    /** {@code point + direction * factor}: the point {@code factor} steps along {@code direction}. */
    public static DoublePoint3 scalePoint(ClickEvent point, ClickEvent direction, double factor) {
        return offset(point, direction, factor);
    }

    public static DoublePoint3 translate(ClickEvent point, ClickEvent vector) {
        return offset(point, vector, 1.0);
    }

    /** Point picked in the world: {@code origin + vector}. */
    public static DoublePoint3 pickWorldPoint(ClickEvent origin, ClickEvent vector) {
        return offset(origin, vector, 1.0);
    }

    /** {@code point} moved by {@code vector}. */
    public static FloatPoint3 transformPoint(FloatPoint3 point, FloatVector3 vector) {
        return new FloatPoint3(point.x + vector.x, point.y + vector.y, point.z + vector.z);
    }

    public static DoubleVector3 scaleVector(ClickEvent v, double factor) {
        return new DoubleVector3(v.x() * factor, v.y() * factor, v.z() * factor);
    }

    public static DoubleVector2 scaleVector(DoubleVector2 v, double factor) {
        return new DoubleVector2(v.x * factor, v.y * factor);
    }

    public static FloatVector3 scaled(FloatVector3 v, float factor) {
        return new FloatVector3(v.x * factor, v.y * factor, v.z * factor);
    }

    /** Integer grid point (i,j,k) scaled by the cell sizes (sx,sy,sz) and offset by the grid's origin indices. */
    public static DoublePoint3 multiply(double sx, double sy, double sz, int i, int j, int k, int oi, int oj, int ok,
            int ni, int nj, int nk, DoublePoint3 target) {
        // A given target is overwritten and returned, so the caller's object changes.
        final DoublePoint3 p = target != null ? target : new DoublePoint3();
        // The half-cell shift applies only on axes with a nonzero count. sx = 2, i = 3, oi = 1
        // gives 2·(2 + 0.5) = 5 when ni is nonzero, and 4 when ni = 0.
        p.set(sx * (i - oi + 0.5 * (ni == 0 ? 0 : 1)), sy * (j - oj + 0.5 * (nj == 0 ? 0 : 1)),
                sz * (k - ok + 0.5 * (nk == 0 ? 0 : 1)));
        return p;
    }

    // ---- projections

    /** {@code v} projected onto the direction {@code axis}. */
    public static DoublePoint3 projectOnto(ClickEvent v, ClickEvent axis) {
        final double len2 = dot(axis, axis);
        // v = (3,4,0) on axis (2,0,0): 6/4 = 1.5 times the axis gives (3,0,0). A zero axis gives
        // the origin.
        return new DoublePoint3(len2 < EPSILON ? new DoubleVector3() : scaleVector(axis, dot(v, axis) / len2));
    }

    /** {@code point} projected onto the axis through the origin along {@code direction}. */
    /** The direction from the second point to the first, or null where they meet. */
    public static DoubleVector3 project(double x, double y, double z, double fromX, double fromY, double fromZ) {
        final DoubleVector3 d = new DoubleVector3(x - fromX, y - fromY, z - fromZ);
        // Points closer than 1e-6 give null and not a zero vector, so callers must test for null.
        return d.lengthSquared() < EPSILON ? null : d;
    }

    public static DoublePoint3 project(Coordinate point, Direction3 direction) {
        return projectOnto(point, direction);
    }

    /** {@code v} with its component along {@code normal} removed; normalised when {@code normalize}. */
    public static DoubleVector3 projectOnPlane(ClickEvent v, ClickEvent normal, boolean normalize) {
        final double len2 = dot(normal, normal);
        // A normal shorter than 1e-6 leaves v unchanged apart from optional normalising.
        final double k = len2 < EPSILON ? 0.0 : dot(v, normal) / len2;
        final DoubleVector3 r = new DoubleVector3(v.x() - k * normal.x(), v.y() - k * normal.y(), v.z() - k * normal.z());
        if (normalize)
            normalizeSafe(r);
        return r;
    }

    public static DoubleVector3 project(ClickEvent v, ClickEvent normal, boolean normalize) {
        return projectOnPlane(v, normal, normalize);
    }

    /** Foot of {@code point} on the plane through {@code origin} with {@code normal}. */
    public static DoublePoint3 projectOntoPlane(ClickEvent point, ClickEvent origin, ClickEvent normal) {
        final double len2 = dot(normal, normal);
        if (len2 < EPSILON)
            return new DoublePoint3(point.x(), point.y(), point.z());
        // k is the signed offset in units of the normal: point (1,2,5) with normal (0,0,2) through
        // 0 gives k = 10/4 = 2.5 and foot (1,2,0).
        final double k = ((point.x() - origin.x()) * normal.x() + (point.y() - origin.y()) * normal.y()
                + (point.z() - origin.z()) * normal.z()) / len2;
        return new DoublePoint3(point.x() - k * normal.x(), point.y() - k * normal.y(), point.z() - k * normal.z());
    }

    /**
     * Foot of {@code point} on the plane through {@code origin} with {@code normal}; as a float point where
     * {@code asFloat}, else with the precision of the arguments (the result is the same point).
     */
    public static FloatPoint3 projectOntoPlane(FloatPoint3 point, FloatPoint3 origin, FloatVector3 normal,
            boolean asFloat) {
        return new FloatPoint3(projectOntoPlane((ClickEvent) point, origin, normal));
    }

    /** Foot of the plane point: {@code point} projected along {@code direction} onto the plane (origin, normal). */
    public static DoublePoint3 projectOntoPlane(ClickEvent point, ClickEvent direction, ClickEvent origin,
            ClickEvent normal) {
        return intersectLineWithPlane(point, direction, origin, normal);
    }

    public static DoublePoint3 nearestOnPlane(ClickEvent point, ClickEvent origin, ClickEvent normal,
            boolean unused) {
        return projectOntoPlane(point, origin, normal);
    }

    /** Foot of {@code point} on the line through {@code origin} along {@code direction}. */
    public static DoublePoint3 project(ClickEvent point, ClickEvent origin, ClickEvent direction, DoublePoint3 target) {
        final DoublePoint3 p = closestPointOnLine(origin, direction, point);
        // A given target receives the foot and is returned; otherwise the new point is.
        if (target != null) {
            target.set(p);
            return target;
        }
        return p;
    }

    public static DoublePoint3 projectPoint(ClickEvent point, ClickEvent origin, ClickEvent direction,
            boolean clampToRay) {
        return closestPointOnLine(origin, direction, point, clampToRay);
    }

    /**
     * Projects the point (px,py,pz) along the direction (dx,dy,dz) onto the plane with normal (nx,ny,nz) through
     * (ox,oy,oz); null when the direction runs parallel to the plane.
     */
    public static DoublePoint3 project(double px, double py, double pz, double dx, double dy, double dz, double nx,
            double ny, double nz, double ox, double oy, double oz) {
        return intersectLineWithPlane(new DoublePoint3(px, py, pz), new DoubleVector3(dx, dy, dz),
                new DoublePoint3(ox, oy, oz), new DoubleVector3(nx, ny, nz));
    }

    /** {@code point} projected along {@code direction} onto the plane (origin, normal). */
    public static DoublePoint3 projectAlong(ClickEvent origin, ClickEvent normal, ClickEvent point,
            ClickEvent direction) {
        return intersectLineWithPlane(point, direction, origin, normal);
    }

    /** Closest point to {@code point} on the line through {@code origin} along {@code direction}. */
    public static DoublePoint3 closestPointOnLine(ClickEvent origin, ClickEvent direction, ClickEvent point) {
        return closestPointOnLine(origin, direction, point, false);
    }

    /**
     * Closest point to {@code point} on the line through {@code origin} along {@code direction}; when
     * {@code ray}, points behind the origin snap to the origin.
     */
    public static DoublePoint3 closestPointOnLine(ClickEvent origin, ClickEvent direction, ClickEvent point,
            boolean ray) {
        final double len2 = dot(direction, direction);
        // A direction shorter than 1e-6 gives t = 0, so the result is the origin.
        double t = len2 < EPSILON ? 0.0
                : ((point.x() - origin.x()) * direction.x() + (point.y() - origin.y()) * direction.y()
                        + (point.z() - origin.z()) * direction.z()) / len2;
        // Only points behind the origin are clamped; there is no far end.
        if (ray && t < 0)
            t = 0;
        return offset(origin, direction, t);
    }

    /** Closest point on the line (lineOrigin, lineDirection) to the line (origin, direction). */
    public static DoublePoint3 closestPointOnLine(ClickEvent origin, ClickEvent direction, ClickEvent lineOrigin,
            ClickEvent lineDirection, boolean ray) {
        final DoublePoint3 p = new DoublePoint3();
        // lineOrigin goes first so that p receives the point on the line (lineOrigin,
        // lineDirection).
        lineDistance(lineOrigin.x(), lineOrigin.y(), lineOrigin.z(), lineDirection.x(), lineDirection.y(),
                lineDirection.z(), origin.x(), origin.y(), origin.z(), direction.x(), direction.y(), direction.z(), p);
        // p already lies on the line; projecting it again as a ray moves it to lineOrigin when it
        // lies behind it.
        return ray ? closestPointOnLine(lineOrigin, lineDirection, p, true) : p;
    }

    public static DoublePoint3 closestPointOnLine(ClickEvent origin, ClickEvent direction, DoubleTuple3 lineOrigin,
            ClickEvent lineDirection, boolean ray) {
        return closestPointOnLine(origin, direction,
                new DoublePoint3(lineOrigin.getX(), lineOrigin.getY(), lineOrigin.getZ()), lineDirection, ray);
    }

    public static DoublePoint3 closestPointOnAxis(ClickEvent origin, ClickEvent direction, ClickEvent axisOrigin,
            ClickEvent axisDirection, boolean ray) {
        return closestPointOnLine(origin, direction, axisOrigin, axisDirection, ray);
    }

    public static FloatPoint3 closestPoint(FloatPoint3 point, FloatPoint3 origin, FloatVector3 direction,
            boolean ray) {
        return new FloatPoint3(closestPointOnLine(origin, direction, point, ray));
    }

    // ---- intersections

    /** Intersection of the line (point, direction) with the plane (origin, normal), or null when parallel. */
    public static DoublePoint3 intersectLineWithPlane(ClickEvent point, ClickEvent direction, ClickEvent origin,
            ClickEvent normal) {
        final double den = dot(direction, normal);
        // den is 0 when the direction lies in the plane; that line never meets the plane or lies
        // wholly in it, and both give null.
        if (Math.abs(den) < EPSILON)
            return null;
        // t solves (point + t·direction - origin)·normal = 0. Point (0,0,5), direction (0,0,-1),
        // origin 0 and normal (0,0,1) give t = 5 and the hit (0,0,0).
        final double t = ((origin.x() - point.x()) * normal.x() + (origin.y() - point.y()) * normal.y()
                + (origin.z() - point.z()) * normal.z()) / den;
        return offset(point, direction, t);
    }

    public static DoublePoint3 intersectWorldLineWithPlane(ClickEvent point, ClickEvent direction, ClickEvent origin,
            ClickEvent normal) {
        return intersectLineWithPlane(point, direction, origin, normal);
    }

    public static DoublePoint3 intersectDirectionWithPlane(ClickEvent point, ClickEvent direction, ClickEvent origin,
            ClickEvent normal) {
        return intersectLineWithPlane(point, direction, origin, normal);
    }

    /** Where the line (point, direction) meets the plane (origin, normal), or null when parallel. */
    public static DoublePoint3 intersectLine(ClickEvent origin, ClickEvent normal, ClickEvent point,
            ClickEvent direction) {
        return intersectLineWithPlane(point, direction, origin, normal);
    }

    /** Where the line (point, direction) meets the x-y plane of {@code frame}, or null when parallel. */
    public static DoublePoint3 intersectLine(Matrix4 frame, double scale, ClickEvent point, ClickEvent direction) {
        // The frame's translation column is the plane's origin.
        final DoublePoint3 origin = new DoublePoint3(frame.m03, frame.m13, frame.m23);
        // The frame's third column is the normal; scale cancels out of t, except that a scale near
        // 0 makes every line count as parallel and gives null.
        final DoubleVector3 normal = new DoubleVector3(frame.m02 * scale, frame.m12 * scale, frame.m22 * scale);
        return intersectLineWithPlane(point, direction, origin, normal);
    }

    /**
     * Intersection of the line (point, direction) with the plane (origin, normal), or null when parallel; when
     * {@code forwardOnly}, also null where the plane lies behind the point.
     */
    public static DoublePoint3 intersectPlane(ClickEvent point, ClickEvent direction, ClickEvent origin,
            ClickEvent normal, boolean forwardOnly) {
        final DoublePoint3 p = intersectLineWithPlane(point, direction, origin, normal);
        if (p == null || !forwardOnly)
            return p;
        // A hit exactly at the start point (t = 0) is kept; only hits behind it are dropped.
        return dot(difference(p, point), direction) < 0 ? null : p;
    }

    public static DoublePoint3 intersectPlane(ClickEvent point, ClickEvent direction, ClickEvent origin,
            ClickEvent normal) {
        return intersectLineWithPlane(point, direction, origin, normal);
    }

    /** Intersection of the plane (origin, normal) with the line (point, direction), as a point of the line. */
    public static DoublePoint3 intersect(ClickEvent point, ClickEvent direction, ClickEvent origin,
            ClickEvent normal) {
        return intersectLineWithPlane(point, direction, origin, normal);
    }

    /** Crossing of the lines (a, da) and (b, db); see {@link #intersectLines}. */
    public static DoublePoint3 intersect(ClickEvent a, ClickEvent da, ClickEvent b, ClickEvent db, boolean segment) {
        return intersectLines(a, da, b, db, segment);
    }

    /**
     * Point of the line (a, da) closest to the line (b, db); null when the lines are parallel. When
     * {@code segment}, the parameter along the first line is kept in [0, 1].
     */
    public static DoublePoint3 intersectLines(ClickEvent a, ClickEvent da, ClickEvent b, ClickEvent db,
            boolean segment) {
        final DoubleVector3 c = cross(da, db);
        // Parallel or zero directions give a cross product under 1e-6 in length, and so null.
        if (dot(c, c) < EPSILON)
            return null;
        final DoubleVector3 w = difference(b, a);
        // a = 0, da = (1,0,0), b = (2,1,0), db = (0,1,0): c = (0,0,1), (w × db)·c = 2, so t = 2
        // and the point is (2,0,0).
        double t = dot(cross(w, db), c) / dot(c, c);
        if (segment)
            t = Math.max(0, Math.min(1, t));
        return offset(a, da, t);
    }

    /** Where a ray moving from {@code from} along {@code dir} meets the plane (point, normal); {@code from} if never. */
    public static DoublePoint3 advance(ClickEvent from, ClickEvent dir, ClickEvent point, ClickEvent normal) {
        final DoublePoint3 p = intersectPlane(from, dir, point, normal, true);
        // A copy of from, so the caller never receives its own argument back.
        return p != null ? p : new DoublePoint3(from.x(), from.y(), from.z());
    }

    /**
     * The line where the plane through {@code point} with normal {@code direction} meets the plane through
     * {@code origin} with normal {@code axis}: its unit direction goes into {@code up} (a vector), and its point
     * nearest {@code point} is returned. Parallel planes give their common normal through {@code point}.
     */
    public static DoublePoint3 solveDirection(ClickEvent point, ClickEvent direction, ClickEvent origin,
            ClickEvent axis, ClickEvent up) {
        final DoubleVector3 d = cross(direction, axis);
        final double det = dot(d, d), n12 = dot(direction, axis);
        // r = axis·(origin - point) is how far point lies off the second plane, in units of the
        // axis.
        final double r = axis.x() * (origin.x() - point.x()) + axis.y() * (origin.y() - point.y())
                + axis.z() * (origin.z() - point.z());
        // These solve a|n1|² + b(n1·n2) = 0 and a(n1·n2) + b|n2|² = r; det = |n1 × n2|² equals
        // that system's determinant |n1|²|n2|² - (n1·n2)².
        final double a = det < EPSILON ? 0 : -n12 * r / det, b = det < EPSILON ? 0 : dot(direction, direction) * r / det;
        // For parallel planes the line direction falls back to the first normal, and the point
        // stays at point.
        final DoubleVector3 dir = det < EPSILON ? new DoubleVector3(direction.x(), direction.y(), direction.z()) : d;
        // A zero vector is left zero, not turned into NaN.
        if (dir.length() > 0)
            dir.normalize();
        // The direction is written only when up is a Tuple3d; otherwise it is dropped.
        if (up instanceof Tuple3d t)
            t.set(dir.x, dir.y, dir.z);
        return new DoublePoint3(point.x() + a * direction.x() + b * axis.x(), point.y() + a * direction.y() + b * axis.y(),
                point.z() + a * direction.z() + b * axis.z());
    }

    // ---- angles and tests

    /** Angle in radians between the vectors (ax,ay,az) and (bx,by,bz), seen around the axis (ux,uy,uz). */
    public static double angleToAxis(float ax, float ay, float az, float bx, float by, float bz, float ux, float uy,
            float uz) {
        final DoubleVector3 a = new DoubleVector3(ax, ay, az), b = new DoubleVector3(bx, by, bz);
        // atan2 of the cross product's length and the dot product gives [0, pi] and stays accurate
        // near 0 and pi, where acos of a cosine loses precision.
        final double angle = Math.atan2(length(cross(a, b)), dot(a, b));
        // The sign says which way round the axis a turns to b: a = x, b = y gives +pi/2 about z
        // and -pi/2 about -z.
        return dotProduct(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x, ux, uy, uz) < 0 ? -angle
                : angle;
    }

    /**
     * Whether the directions (ax,ay,az) and (bx,by,bz) are parallel within {@code epsilon} radians; when
     * {@code sameSense}, opposite directions do not count.
     */
    public static boolean areParallel(float ax, float ay, int az, float bx, float by, int bz, double epsilon,
            boolean sameSense) {
        final double la = Math.sqrt(ax * ax + ay * ay + az * az), lb = Math.sqrt(bx * bx + by * by + bz * bz);
        // A zero direction is parallel to nothing.
        if (la < EPSILON || lb < EPSILON)
            return false;
        double cos = (ax * bx + ay * by + az * bz) / (la * lb);
        // Without sameSense, opposite directions give cos near -1, and its absolute value counts
        // them as parallel.
        if (!sameSense)
            cos = Math.abs(cos);
        // Clamping keeps rounding just past ±1 from making acos return NaN.
        return Math.acos(Math.max(-1, Math.min(1, cos))) <= epsilon;
    }

    /** Whether two vectors point the same way within {@code tolerance} (a cosine); either way when not {@code signed}. */
    public static boolean isNear(ClickEvent a, ClickEvent b, double tolerance, boolean signed) {
        final double len = length(a) * length(b);
        // A zero vector is near nothing.
        if (len < EPSILON)
            return false;
        final double cos = dot(a, b) / len;
        // The tolerance is a cosine, so a larger value is stricter: 0.99 allows about 8.1 degrees.
        return (signed ? cos : Math.abs(cos)) >= tolerance;
    }

    /** Whether the angle between two vectors has a cosine of at least {@code minCos}; either sense when not signed. */
    public static boolean withinAngle(ClickEvent a, ClickEvent b, double minCos, boolean signed) {
        return isNear(a, b, minCos, signed);
    }

    public static double toRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    public static float toRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static double radians(float degrees) {
        return Math.toRadians(degrees);
    }

    public static double toAngle(float degrees) {
        return Math.toRadians(degrees);
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    /** Angle in radians for display in degrees. */
    public static double toDisplay(double radians) {
        return Math.toDegrees(radians);
    }

    /** Angle in degrees as entered, in radians. */
    public static double toInternal(double degrees) {
        return Math.toRadians(degrees);
    }

    /** Angle in radians normalised into (-pi, pi]. */
    public static double normalize(double angle) {
        // Java's % keeps the dividend's sign, so a first lies in (-2pi, 2pi): 3pi/2 becomes -pi/2,
        // and -pi becomes pi.
        double a = angle % (2 * Math.PI);
        if (a <= -Math.PI)
            a += 2 * Math.PI;
        else if (a > Math.PI)
            a -= 2 * Math.PI;
        return a;
    }

    /** Rounds to three decimals. */
    public static double round(double value) {
        // 2.71828 gives 2718 thousandths, that is 2.718, still a double.
        return Math.round(value * 1000.0) / 1000.0;
    }

    /** Scale of a view tilted by {@code angle} radians: the cosine, never below a tenth. */
    public static double scaleOf(double angle) {
        // The floor keeps the scale from reaching 0: pi/3 gives 0.5, and pi/2 gives 0.1 instead of
        // 0.
        return Math.max(0.1, Math.abs(Math.cos(angle)));
    }

    /** Movement threshold in metres for a given view distance. */
    public static double threshold(double distance) {
        // A view distance of 20 gives 1.0; the sign of the distance is ignored.
        return Math.abs(distance) * SIZE_FACTOR;
    }

    // ---- unit vectors

    public static FloatVector3 unitX() {
        return new FloatVector3(1f, 0f, 0f);
    }

    public static FloatVector3 unitY() {
        return new FloatVector3(0f, 1f, 0f);
    }

    public static FloatVector3 unitZ() {
        return new FloatVector3(0f, 0f, 1f);
    }

    public static FloatVector3 unitNormal() {
        return unitZ();
    }

    public static FloatVector3 getUp() {
        return unitZ();
    }

    public static FloatVector3 upVector() {
        return unitZ();
    }

    public static FloatVector3 axisX() {
        return unitX();
    }

    public static FloatVector3 axisY() {
        return unitY();
    }

    public static FloatVector3 axisZ() {
        return unitZ();
    }

    public static DoubleVector3 up() {
        // The world's up is +z, matching unitZ().
        return new DoubleVector3(0, 0, 1);
    }

    public static DoubleVector3 upAxis() {
        return up();
    }

    public static DoubleVector3 worldUp() {
        return up();
    }

    public static DoubleVector3 forward() {
        // Forward is +y.
        return new DoubleVector3(0, 1, 0);
    }

    /** The axis that a geometry property edits, or null for a property that is no axis. */
    public static AxisKind axisFor(PropertyKey key) {
        // An axis and its PRECEDENCE variant edit the same axis.
        if (key == GeometryProperty.AXISX || key == GeometryProperty.AXISX_PRECEDENCE)
            return AxisKind.U;
        if (key == GeometryProperty.AXISY || key == GeometryProperty.AXISY_PRECEDENCE)
            return AxisKind.V;
        if (key == GeometryProperty.AXISZ || key == GeometryProperty.AXISZ_PRECEDENCE)
            return AxisKind.W;
        return null;
    }

    /**
     * The view matrix of an eye at {@code position} looking along {@code direction} with {@code up} as its up axis:
     * it takes world coordinates to the eye's, where the eye looks down its -z axis (points in front have z < 0).
     */
    public static Matrix4 lookAt(ClickEvent position, ClickEvent direction, ClickEvent up) {
        final DoubleVector3 f = new DoubleVector3(direction.x(), direction.y(), direction.z());
        normalizeSafe(f);
        DoubleVector3 s = cross(f, up);
        // s vanishes when the view direction runs along up.
        if (s.lengthSquared() < EPSILON) {
            // For a nearly vertical view direction (|f.z| > 0.999), +y is crossed in; otherwise
            // +z.
            s = cross(f, Math.abs(f.z) > 0.999 ? forward() : up());
        }
        normalizeSafe(s);
        // s and f are unit length and perpendicular, so u is already unit length.
        final DoubleVector3 u = cross(s, f);
        final Matrix4 m = new Matrix4();
        m.setIdentity();
        // Each row's last entry is minus the axis dotted with the position, so the eye itself maps
        // to the origin.
        m.setRow(0, s.x, s.y, s.z, -(s.x * position.x() + s.y * position.y() + s.z * position.z()));
        m.setRow(1, u.x, u.y, u.z, -(u.x * position.x() + u.y * position.y() + u.z * position.z()));
        // The third row is -f, so points in front of the eye get z < 0.
        m.setRow(2, -f.x, -f.y, -f.z, f.x * position.x() + f.y * position.y() + f.z * position.z());
        return m;
    }

    /** Point of the ray (rayOrigin, rayDirection) closest to the line (point, direction). */
    public static DoublePoint3 closestOnRay(ClickEvent point, ClickEvent direction, ClickEvent rayOrigin,
            ClickEvent rayDirection) {
        return closestPointOnLine(point, direction, rayOrigin, rayDirection, true);
    }

    public static DoubleVector3 zeroVector() {
        return new DoubleVector3();
    }

    public static Matrix4 identity() {
        final Matrix4 m = new Matrix4();
        m.setIdentity();
        return m;
    }

    // ---- helpers

    private static void normalizeSafe(org.jogamp.vecmath.Tuple3d v) {
        final double len = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        // Vectors no longer than EPSILON stay unchanged, so a zero vector comes out zero, never
        // NaN.
        if (len > EPSILON)
            v.scale(1.0 / len);
    }

    private static void normalizeSafe(org.jogamp.vecmath.Tuple3f v) {
        final double len = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        if (len > EPSILON)
            v.scale((float) (1.0 / len));
    }
}
