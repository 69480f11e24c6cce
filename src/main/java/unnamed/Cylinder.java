package unnamed;

import annotations.NotNull;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix42;
import geom.Matrix4;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class Cylinder extends Node7 {
    protected int divisionsU;
    protected int divisionsV;
    protected float extent;
    protected boolean capped = true;
    protected float height;

    protected static final int DIMENSION_COUNT = 2;
    public static final int TYPE_ID = 3414;

    protected float radius;
    protected static final int SEGMENTS = 24;

    private static final String[] stringTable;

    public float getDiameter(boolean world_coordinates) {
        final float s = world_coordinates ? 1.0f : this.getScale();
        return 2.0f * radius * s;
    }

    public float getHeight(boolean world_coordinates) {
        final float s;
        final float h;
        s = world_coordinates ? 1.0f : this.getScale();
        h = height * s;
        return h;
    }

    public void setHeight(double height) {
        this.height = (float) height;
    }

    /**
     * Places the cylinder between two points: its base centre at {@code a}, its axis reaching {@code b}, with the
     * given radius.
     */
    public void setEnds(DoublePoint3 a, DoublePoint3 b, double radius) {
        final Vector3d axis = new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
        final double length = axis.length();
        if (length > 0)
            axis.scale(1.0 / length);
        else
            axis.set(0, 0, 1);
        final Vector3d across = Math.abs(axis.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0);
        final Vector3d x = new Vector3d();
        x.cross(across, axis);
        x.normalize();
        final Vector3d y = new Vector3d();
        y.cross(axis, x);
        setMatrix(new Matrix4(new double[] { x.x, y.x, axis.x, a.x, x.y, y.y, axis.y, a.y, x.z, y.z, axis.z, a.z,
                0, 0, 0, 1 }));
        this.height = (float) length;
        this.radius = (float) radius;
    }

    /**
     * Where the ray first meets the cylinder's side or, when it is capped, one of its ends; the hit has the
     * cylinder's colour and the surface normal there. Null when it misses.
     */
    @Override
    public Record intersectRay(DoublePoint3 origin, DoubleVector3 direction) {
        if (radius <= 0 || height <= 0)
            return null;
        final Matrix42 toLocal = getInverseTransform();
        final Point3d o = new Point3d(origin);
        toLocal.transform(o);
        final Vector3d d = new Vector3d(direction);
        toLocal.transform(d);
        final double r2 = (double) radius * radius;
        double best = Double.POSITIVE_INFINITY;
        Vector3d normal = null;
        final double a = d.x * d.x + d.y * d.y;
        if (a > 0) {
            final double b = 2 * (o.x * d.x + o.y * d.y);
            final double discriminant = b * b - 4 * a * (o.x * o.x + o.y * o.y - r2);
            if (discriminant >= 0) {
                final double root = Math.sqrt(discriminant);
                for (final double t : new double[] { (-b - root) / (2 * a), (-b + root) / (2 * a) }) {
                    final double z = o.z + t * d.z;
                    if (t >= 0 && t < best && z >= 0 && z <= height) {
                        best = t;
                        normal = new Vector3d(o.x + t * d.x, o.y + t * d.y, 0);
                    }
                }
            }
        }
        if (capped && d.z != 0) {
            for (final double end : new double[] { 0, height }) {
                final double t = (end - o.z) / d.z;
                final double px = o.x + t * d.x, py = o.y + t * d.y;
                if (t >= 0 && t < best && px * px + py * py <= r2) {
                    best = t;
                    normal = new Vector3d(0, 0, end == 0 ? -1 : 1);
                }
            }
        }
        if (normal == null)
            return null;
        getGlobalTransform().transform(normal);
        normal.normalize();
        final MutableBasePoint hit = new MutableBasePoint();
        hit.setPosition((float) (origin.x + best * direction.x), (float) (origin.y + best * direction.y),
                (float) (origin.z + best * direction.z));
        hit.setNormal(new FloatVector3((float) normal.x, (float) normal.y, (float) normal.z));
        hit.setColor(getColor() != null ? getColor().getRGB() : 0);
        return hit;
    }

    /**
     * This methods does the following: Divides the diameter by two, and
     * calculates the area of the disc.
     * 
     * @return The area at the base of the cylinder.
     */

    public float getBaseArea(boolean world_coordinates) {
        final float r;
        r = getDiameter(world_coordinates) / 2.0f;
        return (float) (Math.PI * r * r);
    }

    public void setDiameter(double diameter) {
        this.radius = (float) (0.5 * diameter);
    }

    public void setRadius(double radius) {
        this.radius = (float) radius;
    }

    public Measurement<DisplayItem> getDiameterValue(boolean world_coordinates) {
        return UnitSettings.toPivotLength(getDiameter(world_coordinates));
    }

    private Measurement<DisplayItem> getHeightValue(boolean world_coordinates) {
        return UnitSettings.toPivotLength(getHeight(world_coordinates));
    }

    public Measurement<DisplayItem> getBaseAreaValue(boolean world_coordinates) {
        return UnitSettings.convertUnitWithDefault(AreaUnit.METRE2,
                getBaseArea(world_coordinates));
    }

    public void setHeightValue(float height, boolean world_coordinates) {
        setHeight(world_coordinates ? height : height / this.getScale());
    }

    public void setDiameterValue(float diameter, boolean world_coordinates) {
        setDiameter(world_coordinates ? diameter : diameter / this.getScale());
    }

    public void setRadiusValue(float radius, boolean world_coordinates) {
        setRadius(world_coordinates ? radius : radius / this.getScale());
    }

    public ArrayList<FloatPoint3> getPoints() {
        return null;
    }

    @Override
    public int getPointCount() {
        return 0;
    }

    @Override
    public FloatPoint3 getPoint(int index, boolean world_coordinates) {
        return null;
    }

    /**
     * Rebuilds the geometry.
     */
    @Override
    public void refresh() {
        rebuild(true);
    }

    public void rebuild(boolean catch_errors) {
        updateGeometry();
        setDirty(true);
    }

    public Cylinder() {
    }

    public Cylinder(AppContext3 context, Campaign model) {
        super(context, model);
        setIdentifier(0L, false);
        resetState();
    }

    @Override
    public void initialize(AppContext3 context, Campaign model) {
        super.initialize(context, model);
        resetState();
    }

    @Override
    public void resetState() {
        setModified(false);
    }

    @Override
    public void updateGeometry() {
        buildGeometry();
    }

    /** Builds the shape's mesh and bounds (a region shaped otherwise builds its own). */
    public void buildGeometry() {
        // Calculate the bounding box and the extent
        final Matrix42 global_trans = getGlobalTransform();
        if (global_trans == null)
            return;

        final CylinderBuilder builder = new CylinderBuilder(radius, height,
                SEGMENTS, false);

        divisionsU = builder.getDivisionsU();
        divisionsV = builder.getDivisionsV();

        final FloatPoint3[] points = builder.getPoints();

        // build_region bounding box
        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();

        if (points != null) {
            for (final FloatPoint3 pt : points) {
                localBounds.include(pt);
                final FloatPoint3 pt_world = new FloatPoint3(pt);
                global_trans.transform(pt_world);

                worldBounds.include(pt_world);
            }
        }

        // Scale the extents.
        if (worldBounds.isValid()) {
            extent = 1.1F * getScale() * (float) Math.min(localBounds.getSizeX(),
                    Math.max(localBounds.getSizeY(), localBounds.getSizeZ()));
        }

        notifyGeometryChanged();
    }

    @Override
    public Object getOutlines() {
        return collectItems();
    }

    /** The outlines of the shape (a region shaped otherwise gives its own). */
    public Object collectItems() {
        List<Object> edgeLoops = new ArrayList<Object>();
        final CylinderBuilder shapeBuilder = new CylinderBuilder(radius,
                height, SEGMENTS, true);
        if (shapeBuilder.getOutline() != null) {
            edgeLoops.add(shapeBuilder.getOutline());
        }
        return edgeLoops;
    }

    @Override
    public void applyCommands(List<String> additional_commands, Context3 context) {
        radius = 0;
        height = 0;
        capped = true;

        final Matrix42 translation = new Matrix42();
        translation.setIdentity();

        for (final String cmd : additional_commands) {
            final String[] parts = cmd.split(stringTable[20]);

            final String name = parts[0];
            String value = "";
            if (parts.length == 2) {
                value = parts[1];
            }

            if (name.equals(stringTable[0])) {
                height = Float.parseFloat(value.trim());
            } else if (name.equals(stringTable[14])) {
                radius = Float.parseFloat(value.trim()) * 0.5f;
            } else if (name.equals(stringTable[16])) {
                if (Integer.parseInt(value.trim()) == 0) {
                    updateCapped(false, false, false);
                }
            } else if (name.equals(stringTable[18]) || name.equals(stringTable[3])
                    || name.equals(stringTable[2]) || name.equals(stringTable[25])) {
                Transforms.applyCommand(parts, translation);
            }
        }

        setLocalTransform(translation);
        updateGeometry();
        setDirty(true);
    }

    @Override
    public List<String> getCommands() {
        final List<String> properties = Transforms.toCommands(getLocalTransform());

        final float diameter = radius * 2;
        properties.add(stringTable[28] + diameter);
        final float height = this.height;
        properties.add(stringTable[26] + height);
        if (!capped)
            properties.add(stringTable[19]);

        return properties;
    }

    @Override
    public void updateChildren() {
        // Nothing to do.
    }

    @Override
    public boolean canAccept(ConstraintHandles ch, AppearanceFactory af) {
        return ch == null || !ch.isActive();
    }

    @Override
    public void setDisplayObject(boolean is_display_object) {
        displayObject = is_display_object;
    }

    @Override
    public double distanceTo(double _x, double _y, double _z) {
        if (!isPickable())
            return 1e10;

        // Transform in cylinder's coords.
        final Matrix42 total = getInverseTransform();
        final FloatPoint3 pt = new FloatPoint3((float) _x, (float) _y, (float) _z);
        total.transform(pt);

        // Squared distance from the axis.
        final double dist_radius_sq = pt.x * pt.x + pt.y * pt.y;
        float r1;
        if (pt.z < 0.0f) {
            // Below the base plane: distance to the base disc.
            r1 = (float) Math.sqrt(dist_radius_sq);
            final float rad = Math.max(r1 - radius, 0.0f);

            return getScale() *
                    Math.sqrt(pt.z * pt.z + rad * rad);
        } else {
            if (dist_radius_sq / (radius * radius) + pt.z * pt.z / (height * height) <= 1.0d) {
                return getScale() * 0.0;
            } else {
                // Blend the squared distances to the radius and to the height
                // by the squared sine of the elevation above the base plane.
                double r = Math.sqrt(dist_radius_sq + pt.z * pt.z);
                double sin = pt.z / r;
                sin = Math.pow(sin, 2.0);

                final double rimSq = Math.pow(r - radius, 2);
                final double r2 = Math.pow(r - height, 2);
                r = sin * r2 + (1 - sin) * rimSq;

                return getScale() * r;
            }
        }
    }

    @Override
    public boolean contains(
            double _x,
            double _y,
            double _z) {
        if (!isPickable())
            return false;

        final Matrix42 total = getInverseTransform();

        final FloatPoint3 pt = new FloatPoint3((float) _x, (float) _y, (float) _z);
        total.transform(pt);

        // Squared distance from the axis.
        final double dist_radius_sq = pt.x * pt.x + pt.y * pt.y;
        if (pt.z < 0.0f)
            return false;
        else {
            if (dist_radius_sq / (radius * radius) + pt.z * pt.z / (height * height) <= 1.0d) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public String getTypeName() {
        return stringTable[8];
    }

    @Override
    public String getDisplayName() {
        return getTypeName();
    }

    @Override
    public int getDivisionsV() {
        return divisionsV;
    }

    @Override
    public int getDivisionsU() {
        return divisionsU;
    }

    @Override
    public int getMeshRows() {
        return divisionsV;
    }

    @Override
    public int getMeshColumns() {
        return divisionsU;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    public boolean isCapped() {
        return capped;
    }

    public void setCapped(boolean capped) {
        this.capped = capped;
    }

    /** Closes the shape at its ends, or leaves them open. */
    public void setClosed(boolean closed) {
        updateCapped(closed, false, false);
    }

    /** Sets the size of the shape: its diameter. */
    public void setSize(double size) {
        setDiameter(size);
    }

    /** Whether the shape has a body: a radius and a height. */
    public boolean isDefined() {
        return radius > 0 && height > 0;
    }

    /** The box a region shaped otherwise builds its geometry in (see {@link #geometryChanged()}). */
    protected BoundingBox2 bounds = new BoundingBox2();
    /** The signed distance of such a region, once built. */
    protected ImplicitFunction implicitShape;

    /** Gives a shape made as a prototype's copy the id of the prototype (0: none). */
    public void setPrototypeOrigin(long prototype, boolean notify) {
        setIdentifier(prototype, notify);
    }

    /** Starts the shape with no geometry: empty boxes and no signed distance, until it is built. */
    protected void initGeometry() {
        bounds = new BoundingBox2();
        localBounds = new BoundingBox2();
        worldBounds = new BoundingBox2();
        implicitShape = null;
        extent = 0;
    }

    /** Takes the box a region built as its bounds, in its own and in world coordinates, and tells of the change. */
    protected void geometryChanged() {
        localBounds = bounds;
        worldBounds = new BoundingBox2();
        final Matrix42 global = getGlobalTransform();
        for (int corner = 0; corner < 8; corner++) {
            final FloatPoint3 p = new FloatPoint3((float) ((corner & 1) == 0 ? bounds.minX : bounds.maxX),
                    (float) ((corner & 2) == 0 ? bounds.minY : bounds.maxY),
                    (float) ((corner & 4) == 0 ? bounds.minZ : bounds.maxZ));
            global.transform(p);
            worldBounds.include(p);
        }
        notifyGeometryChanged();
    }

    /** Adds the descriptions of the shape's own properties (their units) to the map. */
    protected void addProperties(Map<PropertyKey, String> descriptions) {
        for (CylinderProperty property : new CylinderProperty[] { CylinderProperty.RADIUS, CylinderProperty.HEIGHT, CylinderProperty.AREAUV })
            if (!descriptions.containsKey(property))
                addUnitDescription(property, descriptions);
    }

    public void updateCapped(boolean capped, boolean rebuild, boolean undo) {
        if (this.capped == capped)
            return;
        ChangeKind hint = ChangeKind.RECALCULATE_SHAPE;
        setCapped(capped);
        markChanged();

        if (rebuild) {
            fireChange(hint, false);
        }
        if (undo) {
            pushUndo(false);
        }
    }

    @Override
    public Stream<PropertyKey> getPropertyKeys() {
        return Stream.concat(super.getPropertyKeys(), Stream.of(CylinderProperty.values()));
    }

    @Override
    public Object getProperty(PropertyKey key) {
        CylinderProperty propertyId = key.asType(CylinderProperty.class);
        if (propertyId == null) {
            return super.getProperty(key);
        }
        boolean world_units = false;
        switch (propertyId) {
        case RADIUS:
        case DIAMETER:
            return getDiameterValue(world_units)
                    .scale(propertyId == CylinderProperty.RADIUS ? 0.5 : 1.0);
        case HEIGHT:
            return getHeightValue(world_units);
        case AREAUV:
            return getBaseAreaValue(world_units);

        default:
            Log.LOGGER.error(stringTable[24] +
                    getClass().getSimpleName() + stringTable[4] +
                    key + "");
            return null;
        }
    }

    @Override
    public EditMode getEditMode(PropertyKey key, Object obj) {
        CylinderProperty propertyId = key.asType(CylinderProperty.class);
        if (propertyId == null) {
            return super.getEditMode(key, obj);
        }

        switch (propertyId) {
        case RADIUS:
        case DIAMETER:
        case HEIGHT:
        case AREAUV:
            return getDefaultEditMode();

        default:
            Log.LOGGER.error(stringTable[24] +
                    getClass().getSimpleName() + stringTable[23] +
                    key + "");
            return EditMode.READ_ONLY;
        }

    }

    @Override
    public boolean setProperty(PropertyKey key, Object obj, boolean commit) {
        CylinderProperty propertyId = key.asType(CylinderProperty.class);
        if (propertyId == null) {
            return super.setProperty(key, obj, commit);
        }

        boolean world_units = false;

        // Old value for undo, read before changing.
        Object oldValue = getProperty(key);

        switch (propertyId) {
        case DIAMETER:
        case RADIUS:
            Measurement<LengthUnit> radius = Measurement.parse(obj, LengthUnit.METRE);
            if (radius == null)
                return false;

            Measurement<DisplayItem> area;
            area = getBaseAreaValue(world_units);

            setDiameterValue((propertyId == CylinderProperty.RADIUS ? 2 : 1)
                    * (radius.to(LengthUnit.METRE)).floatValue(), world_units);

            notifyPropertyChanged(CylinderProperty.AREAUV, area);
            recordPropertyChange(key, oldValue, true, commit, commit);
            return true;

        case HEIGHT:
            Measurement<LengthUnit> height = Measurement.parse(obj, LengthUnit.METRE);
            if (height == null)
                return false;
            setHeightValue(height.floatValue(), world_units);

            recordPropertyChange(key, oldValue, true, commit, commit);
            return true;

        case AREAUV:
            Measurement<AreaUnit> baseArea = Measurement.parse(obj, AreaUnit.METRE2);
            if (baseArea == null)
                return false;

            // Forwards calculation of diameter, put directly into diameter.
            double baseAreaDb = baseArea.floatValue();
            double r;
            r = Math.sqrt(baseAreaDb / Math.PI);

            Measurement<DisplayItem> diameter;
            diameter = getDiameterValue(world_units);
            setDiameterValue((float) r * 2, world_units);

            notifyPropertyChanged(CylinderProperty.DIAMETER, diameter);
            recordPropertyChange(key, oldValue, true, commit, commit);
            return true;

        default:
            Log.LOGGER.error(stringTable[10] +
                    getClass().getSimpleName() + stringTable[7] +
                    key + "");
            return false;
        }
    }

    @Override
    public Map<PropertyKey, String> getPropertyNames() {
        Map<PropertyKey, String> names = super.getPropertyNames();
        names.put(CylinderProperty.RADIUS, Message2.format(stringTable[9]));
        names.put(CylinderProperty.HEIGHT, Message2.format(stringTable[13]));
        names.put(CylinderProperty.AREAUV, Message2.format(stringTable[22]));
        return names;
    }

    @Override
    public Map<PropertyKey, String> getPropertyDescriptions() {
        Map<PropertyKey, String> descriptions = super.getPropertyDescriptions();
        addCommonDescriptions(descriptions);

        addUnitDescription(CylinderProperty.RADIUS, descriptions);
        addUnitDescription(CylinderProperty.HEIGHT, descriptions);
        addUnitDescription(CylinderProperty.AREAUV, descriptions);
        return descriptions;
    }

    @Override
    public int getFormatVersion() {
        return 5;
    }

    @Override
    public List<String> getSummary() {
        final boolean world_units = false;
        final double r = 0.5 * getDiameter(world_units) * 1000.0;
        final double h = getHeight(world_units) * 1000;

        List<String> changeString = new ArrayList<String>();
        final String rString = String.format(Locale.US, stringTable[17], r);
        final String hString = String.format(Locale.US, stringTable[12], h);
        changeString.add(stringTable[15] + rString + stringTable[1] + hString);
        return changeString;
    }

    @Override
    protected Matrix42 createDefaultTransform() {
        return TransformUtils.defaultTransform();
    }

    @Override
    public List<String> export(Matrix4 modelMatrix,
            String foldersString, String bodyName) {
        final List<String> strings = new ArrayList<String>();
        final String groupId = bodyName != null ? " " + bodyName : "";

        strings.add(stringTable[27] + groupId);
        if (!CollectionUtil.isEmpty(getTags())) {
            String tags = ReportExporter.formatTags(getTags());
            strings.add(stringTable[6] + tags + "");
        }
        final String localisation = formatLocation(getPosition(), modelMatrix, null);
        strings.add(stringTable[29] + localisation);
        final String axis = getAxisString(modelMatrix);
        strings.add(stringTable[5] + axis);
        final String diameter = ReportExporter.formatLength(this.getDiameter(false), modelMatrix);
        strings.add(stringTable[11] + diameter);

        final String height = ReportExporter.formatLength(this.getHeight(false), modelMatrix);
        strings.add(stringTable[21] + height);

        return strings;
    }

    @Override
    public void write(@NotNull Exporter2 exporter) {
        try {
            DataOutputStream stream = exporter.getOutput();
            Transforms.write(this.getGlobalTransform(), stream, exporter.getFormat(), exporter.getIndent());
            stream.writeFloat(radius * 2);
            stream.writeFloat(height);
            stream.writeBoolean(capped);
        } catch (Exception e1) {
            Log.LOGGER.debug(Log.stackTrace(e1));
        }
    }

    @Override
    public boolean read(DataInputStream stream, String path, String asset) {
        try {
            final Matrix42 matrix = Transforms.read(stream, false);
            this.setDiameter(stream.readFloat());
            this.setHeight(stream.readFloat());
            this.capped = stream.readBoolean();
            setLocalTransform(matrix);
            updateGeometry();
            setDirty(true);
            return true;
        } catch (final Exception _e) {
            Log.LOGGER.debug(Log.stackTrace(_e));
            return false;
        }
    }

    @Override
    public float getExtent() {
        return extent;
    }

    @Override
    public Input buildInput(boolean include_modifiers,
            boolean variable_height, double world_scale,
            int num_layers, double base_height,
            boolean overwrite_name,
            boolean make_scan_facility_editable) {

        final CylinderBuilder builder = new CylinderBuilder(radius, height, SEGMENTS, true);
        final Input input = builder.buildInput();

        input.setTransform(new Matrix4(getGlobalTransform()));

        return input;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public int getDimensionCount() {
        return DIMENSION_COUNT;
    }

    @Override
    public boolean writeShapeData(ByteBuffer buffer) {
        return writeTo(buffer);
    }

    /** Puts the shape's sizes (a region shaped otherwise puts its own). */
    public boolean writeTo(ByteBuffer buffer) {
        buffer.putFloat(radius).putFloat(height);
        return true;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    static {
        // Decodes the string table from its length-prefixed segments.
        final String[] table = new String[30];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0006';
        int key = 14;
        boolean lastBlock = false;
        int pos = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            final char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 119;
                    break;
                case 4:
                    mask = 46;
                    break;
                case 5:
                    mask = 112;
                    break;
                default:
                    mask = 108;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u000b';
            key = 26;
            lastBlock = true;
            pos = -1;
        }
        stringTable = table;
    }
}
