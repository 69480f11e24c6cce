package unnamed;

import geom.ClickEvent;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Matrix42;
import geom.Vector2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

/**
 * Signed-distance representation of a sphere
 *
 */
public class SphereRegion extends Cylinder {
    public static final int TYPE_CODE = 3415;
    /** The z offset of the sphere centre. */
    private float centerZ;

    /** The sphere radius. */
    private float radius2;

    /* (non-Javadoc)
	 * @see unnamed.Cylinder#getTypeCode()
	 */
    @Override
    public int getTypeCode() {
        return TYPE_CODE;
    }

    private static final String TYPE_NAME = SSO("");

    /* (non-Javadoc)
	 * @see unnamed.Cylinder#writeTo(java.nio.ByteBuffer)
	 */
    @Override
    public boolean writeTo(ByteBuffer b) {
        b.putFloat(radius);
        b.putFloat(radius2);
        b.putFloat(centerZ);
        return true;
    }

    /**
	 * Initialize.
	 */
    public SphereRegion() {
        super();
    }

    /**
	 * Create a new Region with the specified parameters.
	 *
	 * @param appContext the Application Context
	 * @param project the Project
	 */
    public SphereRegion(AppContext3 appContext, Campaign project) {
        super(appContext, project);
        setPrototypeOrigin(0L, false);
        initGeometry();
    }

    /**
	 * Update geometry.
	 * @see unnamed.Cylinder#buildGeometry()
	 */
    @Override
    public void buildGeometry() {
        final Matrix42 matrix = getMatrix();
        if (matrix == null) return;
        final SphericalCap sphere = new SphericalCap(radius, height, 24, false);
        divisionsU = sphere.getIndexCount();
        divisionsV = sphere.getVertexCount();
        centerZ = sphere.getOffset();
        radius = sphere.getHalfSpan();
        radius2 = sphere.getRadius();
        sphere.getCoordinates();
        bounds = new BoundingBox2();
        double r = radius;
        if (height > radius2) r = radius2;
        final DoublePoint3 min = new DoublePoint3(-r, -r, 0);
        final DoublePoint3 max = new DoublePoint3(r, r, height);
        bounds.include(min);
        bounds.include(max);
        implicitShape = ImplicitFunction.create(bounds, new Matrix4(matrix));
        if (implicitShape.isBounded()) extent = 1.1f * getScale() * (float) Math.min(bounds.getSizeX(), Math.max(bounds.getSizeY(), bounds.getSizeZ()));
        geometryChanged();
    }

    @Override
    public Object collectItems() {
        buildGeometry();
        final ArrayList<org.jogamp.java3d.Geometry> couts = new ArrayList<org.jogamp.java3d.Geometry>();
        final SphericalCap sphere = new SphericalCap(radius, height, 24, true);
        if (sphere.getGeometry() != null) couts.add(sphere.getGeometry());
        return couts;
    }

    /**
	 * Sets the radius.
	 *
	 * @param value the new radius
	 */
    public void setRadius(float value) {
        radius2 = value;
    }

    /**
	 * Sets the radius, optionally dividing it by the scale
	 *
	 * @param value the new radius
	 * @param local if true the value is used as is, otherwise it is divided by the scale
	 */
    public void setRadiusScaled(float value, boolean local) {
        setRadius(local ? value : value / getScale());
    }

    /**
	 * Sets the size of the region from a Vector
	 * @param product the length of the Vector is used to set the size
	 */
    public void setRadiusFrom(DoubleVector3 product) {
        final Transform item = new Transform();
        item.set((Vector2) product, true);
        setSize(item.getLength());
    }

    /**
	 * Computes the signed distance of a point to the region. Below the base plane the
	 * distance to the base disc is used.
	 *
	 * @param sx x position along the x axis
	 * @param ky y position along the y axis
	 * @param kz z position along the z axis
	 * @return the signed distance function ( <0: inside)
	 */
    @Override
    public double signedDistance(double sx, double ky, double kz) {		// distance à la surface
        final String[] STRINGS = VoxelGridBuilder.getStrings();
        if (isDefined()) {
            final FloatPoint3 a1 = new FloatPoint3((float) sx, (float) ky, (float) kz);
            getInverseMatrix().transform(a1);
            final double t = a1.x * a1.x + a1.y * a1.y;
            if (a1.z < 0) {
                final float r = Math.max((float) Math.sqrt(t) - radius, 0);
                return getScale() * Math.sqrt(a1.z * a1.z + r * r);
            }
            double r = Distances.distance((Coordinate) new FloatPoint3(0, 0, centerZ), (Coordinate) a1);
            if (r < radius2) {
                r = STRINGS == null ? r - radius2 : 0;
            } else r -= radius2;
            return getScale() * r;
        }
        return 1e10;
    }

    /* (non-Javadoc)
	 * @see unnamed.Cylinder#containsPoint(double, double, double)
	 */
    @Override
    public boolean containsPoint(double a, double p, double n) {
        if (isDefined()) {
            final FloatPoint3 a1 = new FloatPoint3((float) a, (float) p, (float) n);
            getInverseMatrix().transform(a1);
            if (a1.z < 0) return false;
            if (Distances.distanceSquared((ClickEvent) new FloatPoint3(0, 0, centerZ), (ClickEvent) a1) <= radius2 * radius2) return true;
        }
        return false;
    }

    /**
	 * Gets the display name.
	 *
	 * @return the display name
	 */
    @Override
    public String getTypeName() {
        return TYPE_NAME;
    }

    /**
	 * Gets the base properties table.
	 *
	 * @return 			the properties
	 */
    @Override
    public Map<PropertyKey, String> getPropertyNames() {
        return super.getPropertyNames();
    }

    /**
	 * Gets the properties table.
	 *
	 * @return 			the properties
	 */
    @Override
    public Map<PropertyKey, String> getPropertyDescriptions() {
        final Map<PropertyKey, String> r = super.getPropertyDescriptions();
        addProperties(r);
        return r;
    }

    @Override
    public int getKind() {

        return 6;
    }

    @Override
    public int getDimension() {

        return 3;
    }

    // Each character is xored with 45 and a key that cycles every 7 positions.
    private static String SSO(final String s) {
        final char[] c = s.toCharArray();
        int i = 0;
        if (c.length > 0) do {
            final int k;
            switch (i % 7) {
                case 0:
                    k = 25;
                    break;
                case 1:
                    k = 49;
                    break;
                case 2:
                    k = 29;
                    break;
                case 3:
                    k = 112;
                    break;
                case 4:
                    k = 1;
                    break;
                case 5:
                    k = 37;
                    break;
                default:
                    k = 112;
                    break;
            }
            c[i] = (char) (c[i] ^ (45 ^ k));
            i++;
        } while (i < c.length);
        return new String(c).intern();
    }
}
