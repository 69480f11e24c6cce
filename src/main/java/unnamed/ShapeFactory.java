package unnamed;

import geom.FloatPoint3;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Font3D;
import org.jogamp.java3d.FontExtrusion;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.PointArray;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Text3D;
import org.jogamp.java3d.utils.geometry.Box;
import org.jogamp.java3d.utils.geometry.Cone;
import org.jogamp.java3d.utils.geometry.Cylinder;
import org.jogamp.java3d.utils.geometry.GeometryInfo;
import org.jogamp.java3d.utils.geometry.NormalGenerator;
import org.jogamp.java3d.utils.geometry.Primitive;
import org.jogamp.java3d.utils.geometry.Sphere;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3f;

/**
 * Static builders of Java3D geometry and shapes: polygons (with holes) triangulated, box outlines, elbow tubes, text,
 * named primitives, and helpers that put geometry into shapes.
 */
public final class ShapeFactory {

    private ShapeFactory() {
    }

    // ---- shapes

    /** Replaces the geometry of {@code shape} by {@code geometry}: one {@link Geometry} or a collection of them. */
    public static void setGeometry(Shape3D shape, Object geometry) {
        // An argument that is neither a Geometry nor a collection leaves the shape empty.
        shape.removeAllGeometries();
        addAll(shape, geometry);
    }

    /** Adds {@code geometry} (one {@link Geometry} or a collection of them) to {@code shape}. */
    public static void addAll(Shape3D shape, Object geometry) {
        // Elements of a collection that are not Geometry are skipped silently.
        if (geometry instanceof Collection) {
            for (Object g : (Collection<?>) geometry)
                if (g instanceof Geometry)
                    shape.addGeometry((Geometry) g);
        } else if (geometry instanceof Geometry) {
            shape.addGeometry((Geometry) geometry);
        }
    }

    /** A shape of {@code geometry} (one {@link Geometry} or a collection of them) with {@code appearance}. */
    public static Shape3D createShape(Object geometry, Appearance appearance) {
        final Shape3D shape = new Shape3D();
        // A new Shape3D holds one null geometry; clearing it first leaves only the added ones.
        shape.removeAllGeometries();
        addAll(shape, geometry);
        shape.setAppearance(appearance);
        return shape;
    }

    /**
     * A shape of {@code geometry} (as {@link #createShape(Object, Appearance)}); without geometry, the points as dots.
     * A double-sided shape shows its faces from behind too; the user data (if any) is kept on the shape.
     */
    public static Shape3D createShape(Object geometry, List<FloatPoint3> points, Appearance appearance,
            boolean doubleSided, Object userData) {
        Object content = geometry;
        // The points are used only when no geometry is given. Null or empty points with no
        // geometry give an empty shape.
        if (content == null && points != null && !points.isEmpty()) {
            final PointArray dots = new PointArray(points.size(), GeometryArray.COORDINATES);
            for (int i = 0; i < points.size(); i++)
                dots.setCoordinate(i, points.get(i));
            content = dots;
        }
        Appearance look = appearance;
        if (doubleSided && appearance != null) {
            // A deep copy, so the shared appearance and its polygon attributes keep culling back
            // faces.
            look = (Appearance) appearance.cloneNodeComponent(true);
            final PolygonAttributes polygons = look.getPolygonAttributes() != null ? look.getPolygonAttributes()
                    : new PolygonAttributes();
            polygons.setCullFace(PolygonAttributes.CULL_NONE);
            // The normals of back faces are flipped so that lighting seen from behind still works.
            polygons.setBackFaceNormalFlip(true);
            look.setPolygonAttributes(polygons);
        }
        final Shape3D shape = createShape(content, look);
        if (userData != null)
            shape.setUserData(userData);
        return shape;
    }

    /** The triangles of a sphere of that radius about the centre. */
    public static GeometryArray sphere(geom.DoublePoint3 center, double radius) {
        final List<Point3f> coords = new ArrayList<>();
        // A sphere of radius 0.5 is scaled by twice the radius. For example, radius 3 gives scale
        // 6 and a sphere of radius 3.
        collectTriangles(new Sphere(0.5f, Primitive.GENERATE_NORMALS, 24).getShape(Sphere.BODY).getGeometry(), coords);
        final float scale = (float) (2.0 * radius);
        for (Point3f p : coords) {
            p.scale(scale);
            p.x += (float) center.x;
            p.y += (float) center.y;
            p.z += (float) center.z;
        }
        return triangles(coords);
    }

    /** {@code list} with {@code items} added: each element of a collection, or the single item. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static List appendAll(List list, Object items) {
        // A given list is changed in place and returned; null starts a new one.
        final List result = list != null ? list : new ArrayList();
        if (items instanceof Collection)
            result.addAll((Collection) items);
        else if (items != null)
            result.add(items);
        return result;
    }

    // ---- text

    /** 3D text geometry of {@code text}, one unit high. */
    public static Text3D createText(String text) {
        // A font of size 1 makes the text one unit high.
        return new Text3D(new Font3D(new Font(Font.SANS_SERIF, Font.PLAIN, 1), new FontExtrusion()), text);
    }

    /** A shape showing {@code text} as 3D text. */
    public static Shape3D createLabel(String text) {
        return new Shape3D(createText(text));
    }

    // ---- named geometry

    /**
     * The geometry of a named primitive: "box"/"cube", "sphere", "cone" or "cylinder" (unit size); any other name
     * gives the name as 3D text.
     */
    public static Geometry createGeometry(String name) {
        // Names are matched case-insensitively by substring, in this order. So "Red Box" gives a
        // box, and "sphere box" also gives a box.
        final String key = name == null ? "" : name.trim().toLowerCase(java.util.Locale.ROOT);
        final Primitive primitive;
        final int part;
        if (key.contains("box") || key.contains("cube")) {
            primitive = new Box(0.5f, 0.5f, 0.5f, Primitive.GENERATE_NORMALS, null);
            part = -1;
        } else if (key.contains("sphere")) {
            primitive = new Sphere(0.5f, Primitive.GENERATE_NORMALS, 24);
            part = Sphere.BODY;
        } else if (key.contains("cone")) {
            primitive = new Cone(0.5f, 1f, Primitive.GENERATE_NORMALS, null);
            part = Cone.BODY;
        } else if (key.contains("cylinder")) {
            primitive = new Cylinder(0.5f, 1f, Primitive.GENERATE_NORMALS, null);
            part = Cylinder.BODY;
        } else {
            // The text is the name as given, untrimmed; a null name gives empty text.
            return createText(name == null ? "" : name);
        }
        if (part < 0) {
            // the six faces of a box are six shapes: merge them into one triangle set
            final List<Point3f> coords = new ArrayList<>();
            // This relies on Box.FRONT through Box.BOTTOM being the six consecutive face indices.
            for (int face = Box.FRONT; face <= Box.BOTTOM; face++)
                collectTriangles(primitive.getShape(face).getGeometry(), coords);
            return triangles(coords);
        }
        // Only the body is returned, so the cone and cylinder come without end caps.
        return primitive.getShape(part).getGeometry();
    }

    private static void collectTriangles(Geometry g, List<Point3f> out) {
        // Geometry that is not a GeometryArray adds nothing.
        if (!(g instanceof GeometryArray))
            return;
        final GeometryInfo info = new GeometryInfo((GeometryArray) g);
        info.convertToIndexedTriangles();
        final Point3f[] coords = info.getCoordinates();
        // Each index becomes its own copied point, so later scaling never changes the primitive's
        // shared coordinates.
        for (int i : info.getCoordinateIndices())
            out.add(new Point3f(coords[i]));
    }

    /** Puts the geometry named {@code name} (see {@link #createGeometry(String)}) into {@code shape}. */
    public static void loadGeometry(Shape3D shape, String name) {
        setGeometry(shape, createGeometry(name));
    }

    // ---- polygons

    /** The polygon through {@code points}, triangulated, with normals. */
    public static GeometryArray buildGeometry(List<FloatPoint3> points) {
        final GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        // Each point is stored as a Point3f. The list must be in order around one simple polygon.
        info.setCoordinates(points.toArray(new Point3f[0]));
        info.setStripCounts(new int[] { points.size() });
        info.setContourCounts(new int[] { 1 });
        new NormalGenerator().generateNormals(info);
        return info.getGeometryArray();
    }

    /**
     * The cap polygon {@code outline} with {@code holes}, raised by {@code height} along z and triangulated; when
     * {@code indices} is given it receives the triangles' vertex indices (outline first, then each hole).
     */
    public static List<Geometry> buildGeometry(List<FloatPoint3> outline, List<ItemList> holes, float height,
            List<Integer> indices) {
        final List<Point3f> all = new ArrayList<>();
        final List<Integer> strips = new ArrayList<>();
        for (FloatPoint3 p : outline)
            all.add(new Point3f(p.x, p.y, p.z + height));
        // The outline's strip comes first. All strips form one contour, so the triangulator treats
        // the later strips as holes.
        strips.add(outline.size());
        if (holes != null) {
            for (ItemList hole : holes) {
                for (FloatPoint3 p : hole.getItems())
                    all.add(new Point3f(p.x, p.y, p.z + height));
                strips.add(hole.getItems().size());
            }
        }
        final GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        info.setCoordinates(all.toArray(new Point3f[0]));
        info.setStripCounts(strips.stream().mapToInt(Integer::intValue).toArray());
        // One contour made of all the strips.
        info.setContourCounts(new int[] { strips.size() });
        info.convertToIndexedTriangles();
        if (indices != null) {
            // The indices are cleared first, so the list holds only this polygon's triangles,
            // three entries each.
            indices.clear();
            final Point3f[] coords = info.getCoordinates();
            for (int i : info.getCoordinateIndices())
                indices.add(all.indexOf(coords[i]));
        }
        // Normals are made after the indices are read, from the triangulated coordinates.
        new NormalGenerator().generateNormals(info);
        final List<Geometry> result = new ArrayList<>();
        result.add(info.getGeometryArray());
        return result;
    }

    /** The line strip through {@code coords}. */
    public static GeometryArray createGeometryArray(FloatPoint3[] coords) {
        // A strip needs at least two vertices. With fewer coordinates, the missing vertices stay
        // unset.
        final LineStripArray lines = new LineStripArray(Math.max(2, coords.length), GeometryArray.COORDINATES,
                new int[] { Math.max(2, coords.length) });
        for (int i = 0; i < coords.length; i++)
            lines.setCoordinate(i, coords[i]);
        return lines;
    }

    // ---- boxes and tubes

    /** The twelve edges of a cube of edge {@code size} centred at the origin, in {@code color}. */
    public static List<Geometry> boxLines(double size, Color color) {
        final float h = (float) (size / 2);
        final Point3f[] corners = new Point3f[8];
        for (int i = 0; i < 8; i++)
            corners[i] = new Point3f((i & 1) == 0 ? -h : h, (i & 2) == 0 ? -h : h, (i & 4) == 0 ? -h : h);
        final LineArray lines = new LineArray(24, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        // Alpha is dropped.
        final Color3f c = new Color3f(color.getRGBColorComponents(null));
        int v = 0;
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit <= 4; bit <<= 1) {
                // Each edge joins two corners that differ in one bit. It is drawn once, from the
                // corner with that bit clear: 8 corners times 3 bits over 2 gives 12 edges and 24
                // vertices.
                if ((i & bit) == 0) {
                    lines.setCoordinate(v, corners[i]);
                    lines.setColor(v++, c);
                    lines.setCoordinate(v, corners[i | bit]);
                    lines.setColor(v++, c);
                }
            }
        }
        final List<Geometry> result = new ArrayList<>();
        result.add(lines);
        return result;
    }

    /**
     * An elbow: the part of a torus in the x/y plane between the radii {@code innerRadius} and {@code outerRadius}
     * (its tube's diameter is their difference), bent by {@code angle} radians about z from the x axis, with
     * {@code segments} steps along the bend and around the tube; end caps when {@code closed}.
     */
    public static GeometryArray create(float innerRadius, float outerRadius, float angle, int segments,
            boolean closed) {
        // There are at least three steps along the bend and around the tube.
        final int n = Math.max(3, segments);
        // For example, radii 1 and 3 give a bend radius of 2 and a tube radius of 1.
        final double bend = (innerRadius + outerRadius) / 2.0, tube = Math.abs(outerRadius - innerRadius) / 2.0;
        final List<Point3f> coords = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            final double a0 = angle * i / n, a1 = angle * (i + 1) / n;
            for (int j = 0; j < n; j++) {
                final double t0 = 2 * Math.PI * j / n, t1 = 2 * Math.PI * (j + 1) / n;
                final Point3f p00 = torus(bend, tube, a0, t0), p01 = torus(bend, tube, a0, t1),
                        p10 = torus(bend, tube, a1, t0), p11 = torus(bend, tube, a1, t1);
                // Each cell gives two triangles with the same winding. That is 6·n·n vertices,
                // plus 6·n for the caps.
                coords.add(p00);
                coords.add(p10);
                coords.add(p11);
                coords.add(p00);
                coords.add(p11);
                coords.add(p01);
            }
        }
        if (closed) {
            for (int end = 0; end < 2; end++) {
                final double a = end == 0 ? 0 : angle;
                // A tube radius of 0 gives the point on the centre circle at that angle.
                final Point3f centre = torus(bend, 0, a, 0);
                for (int j = 0; j < n; j++) {
                    final Point3f p0 = torus(bend, tube, a, 2 * Math.PI * j / n),
                            p1 = torus(bend, tube, a, 2 * Math.PI * (j + 1) / n);
                    coords.add(centre);
                    // The edge order is reversed at the far end, so both caps face outward.
                    coords.add(end == 0 ? p1 : p0);
                    coords.add(end == 0 ? p0 : p1);
                }
            }
        }
        return triangles(coords);
    }

    private static Point3f torus(double bend, double tube, double a, double t) {
        final double r = bend + tube * Math.cos(t);
        return new Point3f((float) (r * Math.cos(a)), (float) (r * Math.sin(a)), (float) (tube * Math.sin(t)));
    }

    private static GeometryArray triangles(List<Point3f> coords) {
        final GeometryInfo info = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
        // The coordinates are read in threes, so their count must be a multiple of three.
        info.setCoordinates(coords.toArray(new Point3f[0]));
        new NormalGenerator().generateNormals(info);
        return info.getGeometryArray();
    }

    /**
     * The unit normal a point's index encodes (octahedral: the upper 16 bits map to u, the lower to v, both in
     * -1..1), or null for index 0 (a point without a normal).
     */
    public static geom.FloatVector3 shapeFor(int index) {
        if (index == 0)
            return null;
        // The >>> reads the upper 16 bits unsigned, so negative indices decode too. For example,
        // 0x7FFF7FFF gives about (0, 0, 1).
        double u = ((index >>> 16) & 0xFFFF) / 65535.0 * 2 - 1;
        double v = (index & 0xFFFF) / 65535.0 * 2 - 1;
        double z = 1 - Math.abs(u) - Math.abs(v);
        double x = u;
        double y = v;
        // Points outside the central diamond belong to the lower half; they are unfolded back onto
        // it.
        if (z < 0) {
            x = (1 - Math.abs(v)) * Math.signum(u);
            y = (1 - Math.abs(u)) * Math.signum(v);
        }
        double length = Math.sqrt(x * x + y * y + z * z);
        return new geom.FloatVector3((float) (x / length), (float) (y / length), (float) (z / length));
    }

    /**
     * The unit normal of the surface a height image describes at pixel (x, y), from the heights of its neighbours
     * (read as {@code mode} says), turned by the rotation of {@code transform} when there is one. Returns the bits of
     * precision the normal carries (see {@link #encodeNormal}), or -1 where the pixel lies outside the image or holds
     * no height (transparent).
     */
    public static int sampleNormal(java.awt.image.BufferedImage heights, geom.Matrix4 transform, int x, int y,
            geom.DoubleVector3 normal, SampleMode mode) {
        // A point outside the image, or one with alpha 0, returns -1 and leaves normal untouched.
        if (x < 0 || y < 0 || x >= heights.getWidth() || y >= heights.getHeight() || heights.getRGB(x, y) >>> 24 == 0)
            return -1;
        // Neighbours are clamped at the edges; the difference is still halved there.
        double dx = mode.height(heights, Math.min(x + 1, heights.getWidth() - 1), y)
                - mode.height(heights, Math.max(x - 1, 0), y);
        double dy = mode.height(heights, x, Math.min(y + 1, heights.getHeight() - 1))
                - mode.height(heights, x, Math.max(y - 1, 0));
        // (-dx/2, -dy/2, 1) is the normal of the height field before normalizing.
        normal.set(-dx / 2, -dy / 2, 1);
        if (transform != null)
            transform.transform(normal);
        normal.normalize();
        return mode.bits();
    }

    /**
     * The unit normal (x, y, z) packed into a point index as {@link #shapeFor} reads it (octahedral), each of its two
     * values kept to {@code bits} bits (at most 16).
     */
    public static int encodeNormal(double x, double y, double z, int bits) {
        // The L1 norm projects the normal onto the octahedron.
        double s = Math.abs(x) + Math.abs(y) + Math.abs(z);
        double u = x / s;
        double v = y / s;
        // The lower half is folded onto the corners of the square, as shapeFor unfolds it.
        if (z < 0) {
            double pu = (1 - Math.abs(v)) * Math.signum(u);
            v = (1 - Math.abs(u)) * Math.signum(v);
            u = pu;
        }
        // bits is clamped to 1..16. For example, 8 bits give 255 levels.
        int levels = (1 << Math.min(16, Math.max(1, bits))) - 1;
        // The value is stretched back to 0..65535 so shapeFor reads any precision alike. With 8
        // bits, u = 0 gives 128 · 65535 / 255 = 32896.
        long qu = Math.round((u + 1) / 2 * levels) * 65535L / levels;
        long qv = Math.round((v + 1) / 2 * levels) * 65535L / levels;
        // The cast may set the sign bit; shapeFor reads the index with >>>.
        return (int) (qu << 16 | qv);
    }

    // ---- meshes (Input) of drawn items: a flat outline, a rectangle or circle on a frame, and the solid between two ----

    /** The polygon {@code outline} as a mesh: a fan of triangles around its first point; null for fewer than three points. */
    public static Input fromOutline(List<FloatPoint3> outline, geom.Matrix4 transform) {
        if (outline == null || outline.size() < 3)
            return null;
        Input mesh = new Input(outline);
        mesh.vertices = new geom.DoublePoint3[outline.size()];
        for (int i = 0; i < outline.size(); i++)
            mesh.vertices[i] = new geom.DoublePoint3(outline.get(i));
        ArrayHelper group = new ArrayHelper("outline");
        // A fan from the first point covers the polygon only when every point is visible from it,
        // as in a convex outline.
        addFan(group, 0, outline.size());
        mesh.groups.add(group);
        mesh.setTransform(transform);
        mesh.finish();
        return mesh;
    }

    /** The sx by sy rectangle centred on the frame's origin, in its plane, as a mesh. */
    public static Input box(Transform frame, double sx, double sy) {
        return frame == null ? null : fromOutline(frame.rectangle(0, 0, 0, sx, sy), null);
    }

    /** The disc of the radius about the frame's origin, in its plane, as a mesh. */
    public static Input cylinder(Transform frame, double radius) {
        return frame == null ? null : fromOutline(java.util.Arrays.asList(ConeFactory.createPoints(frame, radius, 32)), null);
    }

    /** The solid between the rectangle on the first frame and the one on the second: its side walls, and its ends when closed. */
    public static Input boxPair(Transform first, double sx, double sy, Transform second, double sx2, double sy2,
            boolean closed) {
        if (first == null || second == null)
            return null;
        return between(first.rectangle(0, 0, 0, sx, sy), second.rectangle(0, 0, 0, sx2, sy2), closed);
    }

    /** The solid between the circle on the first frame and the one on the second: its side wall, and its ends when closed. */
    public static Input cylinderPair(Transform first, double radius, Transform second, double radius2, boolean closed) {
        if (first == null || second == null)
            return null;
        return between(java.util.Arrays.asList(ConeFactory.createPoints(first, radius, 32)),
                java.util.Arrays.asList(ConeFactory.createPoints(second, radius2, 32)), closed);
    }

    /** Side quads (two triangles each) joining two rings of as many points, with the rings as end faces when closed. */
    private static Input between(List<FloatPoint3> a, List<FloatPoint3> b, boolean closed) {
        // Both rings must have the same size. Ring a takes indices 0..n-1 and ring b takes
        // n..2n-1.
        int n = a.size();
        Input mesh = new Input(null);
        mesh.vertices = new geom.DoublePoint3[2 * n];
        for (int i = 0; i < n; i++) {
            mesh.vertices[i] = new geom.DoublePoint3(a.get(i));
            mesh.vertices[n + i] = new geom.DoublePoint3(b.get(i));
        }
        ArrayHelper sides = new ArrayHelper("sides");
        for (int i = 0; i < n; i++) {
            // The wrap joins the last quad back to the first point.
            int j = (i + 1) % n;
            sides.addTriangle(new IdSelection(new ArrayList<>(java.util.Arrays.asList(i, j, n + j)), null, null, null));
            sides.addTriangle(new IdSelection(new ArrayList<>(java.util.Arrays.asList(i, n + j, n + i)), null, null, null));
        }
        mesh.groups.add(sides);
        if (closed) {
            ArrayHelper ends = new ArrayHelper("ends");
            // The first ring is fanned in reverse order so its face points away from the second
            // ring's.
            for (int i = 1; i + 1 < n; i++)
                ends.addTriangle(new IdSelection(new ArrayList<>(java.util.Arrays.asList(0, i + 1, i)), null, null, null));
            addFan(ends, n, n);
            mesh.groups.add(ends);
        }
        mesh.finish();
        return mesh;
    }

    private static void addFan(ArrayHelper group, int first, int count) {
        // Fewer than three points add nothing.
        for (int i = 1; i + 1 < count; i++)
            group.addTriangle(new IdSelection(new ArrayList<>(java.util.Arrays.asList(first, first + i, first + i + 1)),
                    null, null, null));
    }

    // ---- batch layers

    /**
     * The flat layer of one entry of a grouped batch (GroupedItemBatchTask): the points of the clouds of the build's
     * layers (the target campaign's cloud when the settings name none), left after the features' filters, that lie on
     * the plane through the settings' target across their direction (no farther than the sample spacing from it,
     * within the build's extent of the target), projected onto the plane and outlined by their convex hull, in the
     * world's frame. The model is that outline as a mesh named by the name: a scratch result of the build, placed
     * nowhere, that the caller discards. The grouping, level, secondary and preview flags are not read.
     *
     * @param mode the kind of shapes the points are gathered from (as {@link CloudUtils#collectFromScene})
     * @return null when the build was cancelled, has no target, or its points outline no area
     */
    public static BuildResult create(BatchSettings settings, int mode, List<AbstractMapFeature> features,
            boolean grouped, int level, boolean useSecondary, boolean preview, ElementBuilder builder, String name) {
        geom.DoublePoint3 target = settings.getTarget();
        // The settings' target campaign comes first, then the builder's.
        Campaign campaign = settings.getTargetCampaign() != null ? settings.getTargetCampaign()
                : builder != null ? builder.getCampaign() : null;
        // Cancellation is checked before the work and again after the points are gathered.
        if (target == null || campaign == null || settings.isCancelled())
            return null;
        List<ConverterBase> sources = new ArrayList<>();
        for (SettingsBase layer : settings.getLayers())
            if (layer != null && layer.getOptionsLegacy() != null)
                sources.add(layer.getOptionsLegacy());
        // The campaign's converter is used only when no layer gives one.
        if (sources.isEmpty() && campaign.getConverter() != null)
            sources.add(campaign.getConverter());
        Transform frame = new Transform();
        frame.setOrigin(target);
        // With no direction, the plane lies across +z.
        frame.setNormal(settings.direction != null ? settings.direction : new geom.DoubleVector3(0, 0, 1), false);
        double extent = settings.getExtent();
        Analysis slab = Analysis.create(frame, campaign, extent, extent, Config.sampleSpacing);
        List<double[]> onPlane = new ArrayList<>();
        for (ConverterBase source : sources) {
            Item3 scene = new Item3(source, name);
            scene.setFilters(features);
            scene.add(slab, campaign, app.render.IsolationMode.ISOLATE);
            List<PointState> points = CloudUtils.collectFromScene(scene, campaign, mode, null, 0, BasePoint::new, null);
            if (points != null)
                for (PointState p : points)
                    onPlane.add(new double[] { frame.localX(p.getX(), p.getY(), p.getZ()),
                            frame.localY(p.getX(), p.getY(), p.getZ()) });
        }
        List<double[]> hull = convexHull(onPlane);
        // Fewer than three hull points means every point lay on a line, or there were fewer than
        // three.
        if (hull.size() < 3 || settings.isCancelled())
            return null;
        List<FloatPoint3> outline = new ArrayList<>();
        for (double[] uv : hull)
            outline.add(new FloatPoint3(frame.toWorld(uv[0], uv[1], 0)));
        TextBlockLayer layer = new TextBlockLayer(null);
        layer.items = new ArrayList<>(java.util.Arrays.asList(new ItemList(outline)));
        Model model = (Model) fromOutline(outline, null).build(false, AppContext3.getInstance(), campaign, false, false);
        model.setName(name, false);
        return new BuildResult(model, layer);
    }

    /** The convex hull of points (u, v), counter-clockwise from the lowest u (Andrew's monotone chain). */
    private static List<double[]> convexHull(List<double[]> points) {
        List<double[]> sorted = new ArrayList<>(points);
        // Points are sorted by u, then by v. Equal points end up side by side and are dropped by
        // the cross test.
        sorted.sort((a, b) -> a[0] != b[0] ? Double.compare(a[0], b[0]) : Double.compare(a[1], b[1]));
        int n = sorted.size();
        // Fewer than three points are returned as a sorted copy; the caller reads that as no area.
        if (n < 3)
            return sorted;
        double[][] hull = new double[2 * n][];
        int k = 0;
        for (int i = 0; i < n; i++) {
            // A turn that is not to the left (cross ≤ 0) is popped, so collinear points never stay
            // on the hull.
            while (k >= 2 && cross(hull[k - 2], hull[k - 1], sorted.get(i)) <= 0)
                k--;
            hull[k++] = sorted.get(i);
        }
        // The upper chain starts at n - 2, since the last sorted point already ends the lower
        // chain. lower keeps the pops off that chain.
        for (int i = n - 2, lower = k + 1; i >= 0; i--) {
            while (k >= lower && cross(hull[k - 2], hull[k - 1], sorted.get(i)) <= 0)
                k--;
            hull[k++] = sorted.get(i);
        }
        // The last point repeats the first and is cut. For example, the square (0,0), (1,0),
        // (1,1), (0,1) comes back in that order.
        return new ArrayList<>(java.util.Arrays.asList(hull).subList(0, Math.max(0, k - 1)));
    }

    private static double cross(double[] o, double[] a, double[] b) {
        // Positive when o, a, b turn counter-clockwise; zero when they are collinear.
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }
}
