package unnamed;

import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Point3;
import java.awt.Color;
import java.util.List;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3f;

/**
 * Static builders of round and pointed 3D outlines: rings around an axis, cones (arrow heads) and their wire
 * outlines, tubes between points, and shapes of polygons and linked vertices.
 */
public final class ConeFactory {

    private ConeFactory() {
    }

    /** Applies a placement (a 4x4 matrix, a Java3D transform or a frame; anything else leaves the point) to {@code p}. */
    private static void place(Object placement, Point3f p) {
        if (placement instanceof Matrix4d)
            ((Matrix4d) placement).transform(p);
        else if (placement instanceof Transform3D)
            ((Transform3D) placement).transform(p);
        else if (placement instanceof Transform frame)
            p.set(frame.toWorld(p.x, p.y, p.z));
    }

    /** {@code segments} points of the circle of {@code radius} about the z axis of {@code placement}. */
    public static FloatPoint3[] createPoints(Object placement, double radius, int segments) {
        // At least three points, so the ring is always a polygon; 0 or 2 segments give a triangle.
        final int n = Math.max(3, segments);
        final FloatPoint3[] points = new FloatPoint3[n];
        for (int i = 0; i < n; i++) {
            // Example: 4 segments give angles 0, 90, 180 and 270 degrees, starting on the +x axis.
            final double a = 2 * Math.PI * i / n;
            points[i] = new FloatPoint3((float) (radius * Math.cos(a)), (float) (radius * Math.sin(a)), 0f);
            place(placement, points[i]);
        }
        return points;
    }

    /** The closed circle of {@code radius} about the z axis of {@code placement}, as a line strip. */
    public static GeometryArray createGeometry(Object placement, double radius, int segments) {
        final FloatPoint3[] ring = createPoints(placement, radius, segments);
        // One extra vertex repeats the first point to close the strip.
        final LineStripArray lines = new LineStripArray(ring.length + 1, GeometryArray.COORDINATES,
                new int[] { ring.length + 1 });
        // i % length maps the last index back to point 0.
        for (int i = 0; i <= ring.length; i++)
            lines.setCoordinate(i, ring[i % ring.length]);
        return lines;
    }

    /**
     * A shape of {@code geometry} with {@code appearance} (a new one when null), coloured {@code color} when given;
     * {@code pickable} leaves it pickable; {@code lineWidth} above 0 is not applied here (the appearance's lines
     * rule); {@code solid} keeps the colour shaded.
     */
    public static Shape3D createShape(Geometry geometry, boolean pickable, Color3f color, float lineWidth,
            Appearance appearance, boolean solid) {
        final Shape3D shape = new Shape3D(geometry, appearance != null ? appearance : new Appearance());
        // The colour is set only when the appearance has no colouring attributes yet, so an
        // existing colour is kept; a given appearance is changed in place.
        if (color != null && shape.getAppearance().getColoringAttributes() == null)
            shape.getAppearance().setColoringAttributes(new ColoringAttributes(color,
                    solid ? ColoringAttributes.SHADE_GOURAUD : ColoringAttributes.FASTEST));
        shape.setPickable(pickable);
        return shape;
    }

    /**
     * The points of a cone: its tip at {@code base + height * direction}, then {@code segments} points of its base
     * circle of {@code radius} around {@code base}, starting along {@code side}. When {@code centred}, the cone's
     * middle (not its base) sits at {@code base}.
     */
    public static FloatPoint3[] createCone(FloatPoint3 base, boolean centred, FloatVector3 direction,
            FloatVector3 side, float radius, float height, int segments) {
        final int n = Math.max(3, segments);
        final Vector3f d = new Vector3f(direction);
        // A zero direction stays zero rather than turning into NaN.
        if (d.lengthSquared() > 0)
            d.normalize();
        // side must not be parallel to direction; otherwise u and v become zero and the whole base
        // ring collapses onto its centre.
        final Vector3f u = new Vector3f(side);
        u.scaleAdd(-u.dot(d), d, u); // the part of side across the axis
        if (u.lengthSquared() > 0)
            u.normalize();
        final Vector3f v = new Vector3f();
        // v = d x u is perpendicular to both, so u and v span the base plane.
        v.cross(d, u);
        final Point3f b = new Point3f(base);
        if (centred)
            b.scaleAdd(-height / 2f, d, b);
        final FloatPoint3[] points = new FloatPoint3[n + 1];
        // Point 0 is the tip; points 1..n are the base ring.
        points[0] = new FloatPoint3(b.x + height * d.x, b.y + height * d.y, b.z + height * d.z);
        for (int i = 0; i < n; i++) {
            final double a = 2 * Math.PI * i / n;
            final float c = (float) (radius * Math.cos(a)), s = (float) (radius * Math.sin(a));
            points[i + 1] = new FloatPoint3(b.x + c * u.x + s * v.x, b.y + c * u.y + s * v.y, b.z + c * u.z + s * v.z);
        }
        return points;
    }

    /**
     * The wire outline of a cone from {@link #createCone}: lines from the tip to each base point, and the base circle
     * (closed when {@code closed}), all in {@code color}.
     */
    public static GeometryArray createOutline(FloatPoint3[] cone, boolean closed, Color3f color, float lineWidth) {
        // The ring points are all the points but the tip.
        final int n = cone.length - 1;
        // An open ring leaves out the segment from the last point back to the first.
        final int ringLines = closed ? n : n - 1;
        // Two vertices per line: n spokes plus the ring lines. Example: 8 segments, closed, give 2
        // * (8 + 8) = 32 vertices. The minimum of 2 keeps the array from being empty.
        final LineArray lines = new LineArray(Math.max(2, 2 * (n + ringLines)),
                GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        int k = 0;
        for (int i = 1; i <= n; i++) {
            lines.setCoordinate(k++, cone[0]);
            lines.setCoordinate(k++, cone[i]);
        }
        for (int i = 1; i <= ringLines; i++) {
            lines.setCoordinate(k++, cone[i]);
            // i % n + 1 wraps the last ring point back to point 1.
            lines.setCoordinate(k++, cone[i % n + 1]);
        }
        // White when no colour is given; every vertex gets the same colour.
        final Color3f c = color != null ? color : new Color3f(1f, 1f, 1f);
        for (int i = 0; i < lines.getVertexCount(); i++)
            lines.setColor(i, c);
        return lines;
    }

    /**
     * The polyline through {@code points} (two or more), drawn with {@code appearance}; {@code closed} joins the last
     * point to the first. Coloured {@code color} when given; {@code radius} is the width of its lines.
     */
    public static Shape3D create(List<?> points, boolean closed, Color3f color, float radius, Appearance appearance,
            boolean pickable) {
        // Closing adds one vertex that repeats the first point.
        final int n = points.size() + (closed ? 1 : 0);
        // Sized for at least two vertices, which a line strip requires.
        final LineStripArray lines = new LineStripArray(Math.max(2, n), GeometryArray.COORDINATES,
                new int[] { Math.max(2, n) });
        for (int i = 0; i < n; i++)
            lines.setCoordinate(i, toPoint(points.get(i % points.size())));
        // radius goes in as the line width, which createShape does not apply.
        return createShape(lines, pickable, color, radius, appearance, false);
    }

    private static Point3f toPoint(Object p) {
        // Float and double tuples are copied; any other object becomes the origin.
        if (p instanceof org.jogamp.vecmath.Tuple3f)
            return new Point3f((org.jogamp.vecmath.Tuple3f) p);
        if (p instanceof org.jogamp.vecmath.Tuple3d)
            return new Point3f((org.jogamp.vecmath.Tuple3d) p);
        return new Point3f();
    }

    /**
     * The polygon {@code points} moved by (dx, dy, dz): its closed outline when {@code outline}, else the filled,
     * triangulated polygon; coloured {@code color}; null for fewer than three points. {@code labelled} makes it
     * pickable (its label is picked through it).
     */
    public static Shape3D createShape(List<FloatPoint3> points, double dx, double dy, double dz, boolean outline,
            Color color, float lineWidth, Appearance appearance, boolean labelled) {
        // Fewer than three points make no polygon, and the caller gets null rather than an empty
        // shape.
        if (points == null || points.size() < 3)
            return null;
        final Point3f[] coords = new Point3f[points.size()];
        // The offset is added in double precision before the value is narrowed to float.
        for (int i = 0; i < coords.length; i++)
            coords[i] = new Point3f((float) (points.get(i).x + dx), (float) (points.get(i).y + dy),
                    (float) (points.get(i).z + dz));
        final Geometry geometry;
        if (outline) {
            final LineStripArray lines = new LineStripArray(coords.length + 1, GeometryArray.COORDINATES,
                    new int[] { coords.length + 1 });
            for (int i = 0; i <= coords.length; i++)
                lines.setCoordinate(i, coords[i % coords.length]);
            geometry = lines;
        } else {
            final GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
            info.setCoordinates(coords);
            info.setStripCounts(new int[] { coords.length });
            // Generating normals also turns the polygon array into triangles, which the filled
            // shape is drawn from.
            new NormalGenerator().generateNormals(info);
            geometry = info.getGeometryArray();
        }
        // solid is !outline: outlines get flat colour, filled polygons Gouraud shading. The
        // colour's components are converted to 0..1 floats.
        return createShape(geometry, labelled,
                color != null ? new Color3f(color.getRGBColorComponents(null)) : null, lineWidth, appearance, !outline);
    }

    /** Lines between {@code vertices}: one for each link, whose x and y are the indices of its two ends. */
    public static Shape3D createShape(List<FloatPoint3> vertices, List<Point3> links, Appearance appearance,
            boolean pickable) {
        // Null links count as none; the array still holds at least two vertices.
        final int count = links == null ? 0 : links.size();
        final LineArray lines = new LineArray(Math.max(2, 2 * count), GeometryArray.COORDINATES);
        for (int i = 0; i < count; i++) {
            // A link's coordinates are cast to int indices; an index outside the vertex list
            // throws.
            lines.setCoordinate(2 * i, vertices.get((int) links.get(i).x));
            lines.setCoordinate(2 * i + 1, vertices.get((int) links.get(i).y));
        }
        return createShape(lines, pickable, null, 0f, appearance, false);
    }
}
