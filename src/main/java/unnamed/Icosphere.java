/*
 * Builds sphere meshes by repeatedly splitting the twenty triangles of a regular icosahedron and
 * pushing each new edge midpoint out onto the unit sphere. Edge midpoints are cached per
 * subdivision run, so neighbouring triangles share one vertex per edge. createIcosphere feeds the
 * direction queries getFaces and getFacesWithinAngle, which use the vertex normals as an evenly
 * spread set of unit directions. buildMesh places a sphere object using the layer's transform.
 */
package unnamed;

import geom.ClickEvent;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.FloatVector3;
import geom.GridPoint;


import annotations.NotNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Icosphere extends AbstractLayer
{
    public double radius;
    private static final String TYPE_NAME;

    // the name is stored XOR-encoded and decoded once at class load
    static
    {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 7)
            {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 125;
                    break;
                case 4:
                    key = 50;
                    break;
                case 5:
                    key = 40;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (91 ^ key));
        }
        TYPE_NAME = new String(chars).intern();
    }

    @Override
    protected Node7 buildMesh(boolean shadows, AppContext3 appContext, Campaign colors, boolean add, boolean recalculateSmoothNormals)
    {
        SphereObject obj = new SphereObject(appContext, colors);

        // The transformed origin and a point half a radius out along x give the world-space size,
        // so the size reflects the transform's scale; with a transform that leaves points
        // unchanged and radius 4, r is 2.
        DoublePoint3 origin = new DoublePoint3();
        transform.transform(origin);

        DoublePoint3 point2 = new DoublePoint3(radius*0.5, 0, 0);
        transform.transform(point2);

        double r = VectorMath.distance((Coordinate)origin, (Coordinate)point2);
        obj.placeAt(origin);
        obj.setSize(r, false);

        if (add)
            obj.rebuild();

        return obj;
    }

    /**
     * Each level turns every triangle into four, so faces go 20, 80, 320 and vertices 12, 42, 162
     * for levels 0, 1, 2, because each shared edge adds exactly one cached midpoint.
     */
    public static Input createIcosphere(int recursionLevel, double radius)
    {
        Input sphereInput = new Input(null);
        // Maps an edge key to the index of its midpoint vertex; it lives for the whole call so
        // edges shared across triangles reuse one vertex.
        Settings3 midpointCache = new Settings3();

        List<DoublePoint3> vertices = createIcosahedronVertices();

        // Index triples into the twelve icosahedron vertices, five faces around vertex 0, a band
        // of ten and five around vertex 3.
        List<GridPoint> faces = new ArrayList<>();
        faces.add(new GridPoint(0, 11, 5));
        faces.add(new GridPoint(0, 5, 1));
        faces.add(new GridPoint(0, 1, 7));
        faces.add(new GridPoint(0, 7, 10));
        faces.add(new GridPoint(0, 10, 11));

        faces.add(new GridPoint(1, 5, 9));
        faces.add(new GridPoint(5, 11, 4));
        faces.add(new GridPoint(11, 10, 2));
        faces.add(new GridPoint(10, 7, 6));
        faces.add(new GridPoint(7, 1, 8));

        faces.add(new GridPoint(3, 9, 4));
        faces.add(new GridPoint(3, 4, 2));
        faces.add(new GridPoint(3, 2, 6));
        faces.add(new GridPoint(3, 6, 8));
        faces.add(new GridPoint(3, 8, 9));

        faces.add(new GridPoint(4, 9, 5));
        faces.add(new GridPoint(2, 4, 11));
        faces.add(new GridPoint(6, 2, 10));
        faces.add(new GridPoint(8, 6, 7));
        faces.add(new GridPoint(9, 8, 1));

        for (int i = 0; i < recursionLevel; i++)
        {
            List<GridPoint> faces2 = new ArrayList<>();
            for(GridPoint tri : faces)
            {
                int mid1 = getMidpointIndex(tri.x, tri.y, midpointCache, vertices);
                int mid2 = getMidpointIndex(tri.y, tri.z, midpointCache, vertices);
                int mid3 = getMidpointIndex(tri.z, tri.x, midpointCache, vertices);

                // Three corner triangles keep each original corner first, and the fourth joins the
                // three midpoints, following the parent's vertex order.
                faces2.add(new GridPoint(tri.x, mid1, mid3));
                faces2.add(new GridPoint(tri.y, mid2, mid1));
                faces2.add(new GridPoint(tri.z, mid3, mid2));
                faces2.add(new GridPoint(mid1, mid2, mid3));
            }
            faces = faces2;
        }

        sphereInput.vertices = vertices.toArray(new DoublePoint3[0]);
        // Every vertex already lies on the unit sphere, so its position is used as its normal;
        // this happens before any radius scaling.
        sphereInput.normals = new FloatVector3[vertices.size()];
        for(int i = 0; i < vertices.size(); i++)
        {
            sphereInput.normals[i] = new FloatVector3(vertices.get(i));
        }

        sphereInput.groups = new ArrayList<>();
        // All triangles go into a single group, each as a selection holding its three vertex ids
        // in both the include and the order lists.
        ArrayHelper newGroup = new ArrayHelper("");
        sphereInput.groups.add(newGroup);
        for(GridPoint tri : faces)
        {
            IdSelection newSelection = new IdSelection();
            newGroup.add(newSelection);

            newSelection.addIncludeId(tri.x);
            newSelection.addOrderId(tri.x);
            newSelection.addIncludeId(tri.y);
            newSelection.addOrderId(tri.y);
            newSelection.addIncludeId(tri.z);
            newSelection.addOrderId(tri.z);
        }

        // Scaling is skipped for the unit radius, which leaves the vertices exactly as computed.
        if (radius != 1.0)
        {
            for(DoublePoint3 vert : sphereInput.vertices)
            {
                vert.set(radius * vert.x, radius * vert.y, radius * vert.z);
            }
        }

        sphereInput.update();
        return sphereInput;
    }

    public static Input createIcosphere(int recursionLevel)
    {
        return createIcosphere(recursionLevel, 1.0);
    }

    /**
     * Divides by the vector's length to put it on the unit sphere; a zero vector would give NaN
     * components.
     */
    private static void addNormalizedVertex(double x, double y, double z, List<DoublePoint3> array)
    {
        double length = Math.sqrt(x * x + y * y + z * z);
        array.add(new DoublePoint3(x / length, y / length, z / length));
    }

    private static int getMidpointIndex(int i1, int i2, Settings3 middlePointMap, List<DoublePoint3> vertices)
    {
        // Ordering the pair lets edges (3,7) and (7,3) map to the same key.
        boolean firstIsSmaller = i1 < i2;
        // the separator keeps keys unique per edge, e.g. (1,234) and (12,34)
        String key = (firstIsSmaller ? i1 : i2) + "_" + (firstIsSmaller ? i2 : i1);

        if (middlePointMap.containsKey(key))
            return (int) middlePointMap.get(key);

        // The plain midpoint lies inside the sphere and is normalized onto it when appended, so
        // its index is the new last position.
        DoublePoint3 middle = VectorMath.midpoint(vertices.get(i1), vertices.get(i2));
        addNormalizedVertex(middle.x, middle.y, middle.z, vertices);
        int i = vertices.size() - 1;
        middlePointMap.put(key, i);
        return i;
    }

    private static List<DoublePoint3> createIcosahedronVertices()
    {
        List<DoublePoint3> vertices = new ArrayList<>();
        // t is the golden ratio; the twelve points are the corners of three orthogonal golden
        // rectangles, each of length sqrt(1 + t²) before normalizing.
        double t = (1.0 + Math.sqrt(5.0)) / 2.0;

        addNormalizedVertex(-1, t, 0, vertices);
        addNormalizedVertex(1, t, 0, vertices);
        addNormalizedVertex(-1, -t, 0, vertices);
        addNormalizedVertex(1, -t, 0, vertices);
        addNormalizedVertex(0, -1, t, vertices);
        addNormalizedVertex(0, 1, t, vertices);
        addNormalizedVertex(0, -1, -t, vertices);
        addNormalizedVertex(0, 1, -t, vertices);

        addNormalizedVertex(t, 0, -1, vertices);
        addNormalizedVertex(t, 0, 1, vertices);
        addNormalizedVertex(-t, 0, -1, vertices);
        addNormalizedVertex(-t, 0, 1, vertices);

        return vertices;
    }

    /**
     * Returns the unit vertex normals of an icosphere of the given detail; with onlyNorth it keeps
     * z >= 0, equator included.
     */
    public static FloatVector3[] getFaces(int detail, boolean onlyNorth)
    {
        FloatVector3[] ret = createIcosphere(detail).normals;
        if (!onlyNorth)
            return ret;

        List<FloatVector3> selectedFaces = new ArrayList<>();

        for (FloatVector3 face : ret)
        {
            if (face.z >= 0)
            {
                selectedFaces.add(face);
            }
        }

        return selectedFaces.toArray(new FloatVector3[0]);
    }

    /**
     * A linear scan, so building a list this way costs quadratic time in its size; the flag is
     * passed through unchanged to the direction check.
     */
    public static void addUniqueFace(FloatVector3 face, @NotNull List<FloatVector3> faceList, boolean useReverseDirection)
    {
        boolean unique = true;
        for(FloatVector3 f2 : faceList)
        {
            if (VectorMath.isSameDirection((ClickEvent) face, (ClickEvent) f2, useReverseDirection))
            {
                unique = false;
                break;
            }
        }
        if (unique)
            faceList.add(face);
    }

    /**
     * maxAngle is in radians. Directions within maxAngle of +z are kept (with ignoreSouth false,
     * also those near -z) and then moved by a transform built from base. For maxAngle of pi/3,
     * maxD is 0.5, so only unit directions with z of at least 0.5 survive.
     */
    public static FloatVector3[] getFacesWithinAngle(int detail, FloatVector3 base, double maxAngle, boolean ignoreSouth)
    {
        if (base == null)
            return getFaces(detail, ignoreSouth);

        FloatVector3[] ret = getFaces(detail, false);
        List<FloatVector3> selectedFaces = new ArrayList<>();
        double maxD = Math.cos(maxAngle);

        Transform t = new Transform();
        t.setAxis(base, true);

        // base, and its opposite when the south side counts, go in first, so rotated directions
        // matching them are dropped as duplicates.
        selectedFaces.add(base);
        if (!ignoreSouth)
        {
            FloatVector3 south = new FloatVector3(base);
            south.negate();
            selectedFaces.add(south);
        }

        for(FloatVector3 face : ret)
        {
            if ((ignoreSouth?face.z:Math.abs(face.z)) < maxD)
                continue;
            addUniqueFace(new FloatVector3(t.apply(new DoublePoint3(face.x, face.y, face.z))), selectedFaces, ignoreSouth);
        }

        return selectedFaces.toArray(new FloatVector3[0]);
    }


    public Icosphere(GroupedLog stuff)
    {
        super(TYPE_NAME, stuff);
    }
}
