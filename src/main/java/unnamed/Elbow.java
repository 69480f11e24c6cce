/*
 * Models a curved tube, a torus-shaped sweep set by an inner radius, an outer radius and a sweep
 * angle in radians, as a scene node with a transform. The stored radii and angle are the inputs.
 * updateGeometry hands them to ElbowBuilder and caches what it derives: tube and average radius,
 * face centres and normals, area, volume and bounds. Hit testing, distance, the property getters
 * and writeBuffer all read those cached values, so they are only current after updateGeometry has
 * run with a global transform. The shape is saved two ways: as text lines (getParameterLines and
 * parseProperties) and as binary data (writeData and readData, which use the same field order).
 */
package unnamed;

import app.benchmark.BufferUtil;
import annotations.NotNull;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;
import geom.Matrix42;

import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class Elbow extends Node7 {
    /**
     * Passed to the mesh builder and the shape factory, and saved as a boolean in binary data.
     * Text output only writes a flag line for it when it is false.
     */
    protected boolean closed = true;
    /**
     * The stored radii have the scale removed: the checked setters divide a scaled input by
     * getScale before storing it, and the getters apply the scale back through scaleLength.
     */
    protected float innerRadius = 0;
    protected float outerRadius = 0;
    /**
     * Given in radians, since setPropertyValue converts to Angle.RADIAN. It may exceed 2π;
     * updateGeometry and createMesh wrap it into [0, 2π) before use.
     */
    protected float angle = 0;
    /**
     * Taken from the wrapped angle in updateGeometry. hitTest reads them to decide whether a point
     * lies inside the angular sweep.
     */
    protected float cosAngle, sinAngle;
    /**
     * Copied from the builder's result, so they stay zero until the first successful
     * updateGeometry.
     */
    protected float tubeRadius;
    protected float aveRadius;
    /**
     * The face centres and normals stay null until updateGeometry runs with a non-null global
     * transform. getDistance and writeBuffer use them as they are.
     */
    protected FloatPoint3 centerFace1 = null;
    protected FloatVector3 normalFace1 = null;
    protected FloatPoint3 centerFace2 = null;
    protected FloatVector3 normalFace2 = null;
    protected float area;
    protected float volume;
    /**
     * innerSides comes from the builder's sides count and outerSides from its segments count. Each
     * is also returned as the matching "steps" value.
     */
    protected int innerSides = 0;
    protected int outerSides = 0;
    /**
     * Set only when the world bounds come out valid, so an elbow with no built points keeps its
     * previous value.
     */
    protected float boundingRadius;
    private boolean auxiliary;
    private boolean showingError;

    public static final int TYPE_ID = 3410;
    private static final int DEFAULT_SIDES = 3;
    /**
     * Shared by every elbow because it is static. It evaluates to 24 and is passed to both
     * ElbowBuilder and ShapeFactory.
     */
    private static int segmentCount = DEFAULT_SIDES * 8;

    /**
     * Filled once by the static block below. Methods index into it for property keys, line
     * prefixes, format patterns and log messages.
     */
    private static final String[] strings;

    // Decodes the string table: each chunk is prefixed by its length and XOR-masked with a key and a 7-entry pattern.
    static {
        // Holds exactly 34 slots, matching the highest index read elsewhere (33).
        final String[] decoded = new String[34];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk's length comes from this starting value. Each later length is read from
        // the character that follows the previous chunk.
        char chunkLength = '\r';
        int position = -1;
        if (data.isEmpty()) strings = decoded; else // the table is empty: the strings stay unset
        decode:
        while (true) {
            int key = 111;
            // The pre-increment moves past the length character, so the substring covers only the
            // chunk's payload.
            String chunk = data.substring(++position, position + chunkLength);
            int pass = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 70;
                            break;
                        case 1:
                            mask = 31;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 3;
                            break;
                        case 4:
                            mask = 102;
                            break;
                        case 5:
                            mask = 5;
                            break;
                        default:
                            mask = 38;
                            break;
                    }
                    // Each character is XORed with the current key combined with the pattern entry
                    // chosen by its position modulo 7, so the pattern repeats every seven
                    // characters.
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                    j++;
                } while (j < chars.length);
                final String value = new String(chars).intern();
                // pass starts at -1 for the first source. When that source runs out, the default
                // branch loads a second source, and the loop continues with pass 0 and key 109
                // until that source is used up too.
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break decode;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue decode;
                        }
                        // A new source is set up here: its first chunk is 16 characters long, and
                        // position -1 makes the next pre-increment start at index 0.
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0010';
                        position = -1;
                        break;
                }
                key = 109;
                chunk = data.substring(++position, position + chunkLength);
                pass = 0;
            }
        }
    }

    public float getTubeRadius(final boolean unscaled) {
        return scaleLength(this.tubeRadius, unscaled);
    }

    public float getAveRadius(final boolean unscaled) {
        return scaleLength(this.aveRadius, unscaled);
    }

    public FloatPoint3 getCenterFace1(final boolean unscaled) {
        return scalePoint(this.centerFace1, unscaled);
    }

    public FloatPoint3 getCenterFace2(final boolean unscaled) {
        return scalePoint(this.centerFace2, unscaled);
    }

    public FloatVector3 getNormalFace1(final boolean unscaled) {
        return scaleVector(this.normalFace1, unscaled);
    }

    public FloatVector3 getNormalFace2(final boolean unscaled) {
        return scaleVector(this.normalFace2, unscaled);
    }

    /**
     * The raw setters store the value without clamping, firing events or rebuilding. A caller must
     * run updateGeometry or rebuild afterwards for the cached geometry to follow.
     */
    public void setInnerRadius(final double innerRadius) {
        this.innerRadius = (float)innerRadius;
    }

    public void setOuterRadius(final double outerRadius) {
        this.outerRadius = (float)outerRadius;
    }

    public void setAngle(final double angle) {
        this.angle = (float)angle;
    }

    /** Marks the elbow as a helper shape the program made (a bend between segments). */
    public void setAuxiliary(final boolean auxiliary) {
        this.auxiliary = auxiliary;
    }

    public boolean isAuxiliary() {
        return this.auxiliary;
    }

    /** Shows the elbow as faulty (it could not be made as asked). */
    public void setShowError(final boolean showingError) {
        this.showingError = showingError;
    }

    public boolean isShowingError() {
        return this.showingError;
    }

    public float getInnerRadius(final boolean unscaled) {
        return scaleLength(this.innerRadius, unscaled);
    }

    public float getOuterRadius(final boolean unscaled) {
        return scaleLength(this.outerRadius, unscaled);
    }

    public float getAngle() {
        return this.angle;
    }

    /**
     * Arc length is the angle times the average radius. For example, an angle of π/2 with an
     * average radius of 2 gives about 3.14, scaled or not according to the flag.
     */
    public float getArcLength(final boolean unscaled) {
        return this.getAngle() * this.getAveRadius(unscaled);
    }

    /**
     * Takes the absolute value, raises it to at least Config.minLength and caps it at outerRadius,
     * so inner never exceeds outer. Example: with outer 0.5, an input of -0.8 becomes 0.8 and is
     * then capped to 0.5. Only change events are fired here; the geometry is not rebuilt.
     */
    public void setInnerRadiusChecked(double radius, final boolean unscaled) {
        if (!unscaled) {
            radius /= this.getScale();
        }
        this.innerRadius = (float)Math.min(Math.max(Config.minLength, Math.abs(radius)), this.outerRadius);
        this.firePropertyChanged((PropertyKey)ElbowProperty.RADIUS_AVE, null);
        this.firePropertyChanged((PropertyKey)ElbowProperty.RADIUS_TUBE, null);
    }

    public void setOuterRadiusChecked(double radius, final boolean unscaled) {
        if (!unscaled) {
            radius /= this.getScale();
        }
        // Keeps outer at least as large as inner. With inner at 0.3, an input of 0.1 (above
        // minLength) is raised to 0.3.
        this.outerRadius = (float)Math.max(Math.max(Config.minLength, Math.abs(radius)), this.innerRadius);
        this.firePropertyChanged((PropertyKey)ElbowProperty.RADIUS_AVE, null);
        this.firePropertyChanged((PropertyKey)ElbowProperty.RADIUS_TUBE, null);
    }

    public void setAngleChecked(final double angle) {
        // There is no upper limit, because later use wraps the angle modulo 2π. The four face
        // events fire because the end faces move when the angle changes.
        this.angle = (float)Math.max(Config.minAngle, Math.abs(angle));
        this.firePropertyChanged((PropertyKey)ElbowProperty.CENTER_FACE1, null);
        this.firePropertyChanged((PropertyKey)ElbowProperty.CENTER_FACE2, null);
        this.firePropertyChanged((PropertyKey)ElbowProperty.NORMAL_FACE1, null);
        this.firePropertyChanged((PropertyKey)ElbowProperty.NORMAL_FACE2, null);
    }

    @Override
    public FloatPoint3 getPoint(final int index, final boolean unscaled) {
        return null;
    }

    @Override
    public int getHandleCount() {
        return 0;
    }

    @Override
    public void refresh() {
        this.rebuild(true);
    }

    /**
     * invalidate runs before updateGeometry so that cached state is dropped before the new values
     * are computed. The display refresh comes last so it shows the rebuilt geometry.
     */
    public void rebuild(final boolean full) {
        this.invalidate();
        this.updateGeometry();
        this.refreshDisplay(true);
    }

    public Elbow() {
    }

    /**
     * Starts with id 0 and calls reset, which clears the lock.
     */
    public Elbow(final AppContext3 context, final Campaign campaign) {
        super(context, campaign);
        this.setId(0L, false);
        this.reset();
    }

    @Override
    public void setup(final AppContext3 context, final Campaign campaign) {
        super.setup(context, campaign);
        this.reset();
    }

    @Override
    public Stream<PropertyKey> getPropertyKeys() {
        return Stream.concat(super.getPropertyKeys(), Stream.of(ElbowProperty.values()));
    }

    @Override
    @Deprecated
    public String describeProperty(final PropertyKey propertyKey, final Dumper dumper) {
        final ElbowProperty elbowProperty = propertyKey.as(ElbowProperty.class);
        if (elbowProperty == null) {
            return super.describeProperty(propertyKey, dumper);
        }
        // This default text is kept for any elbow property outside the two case groups, such as
        // RADIUS_TUBE.
        String text = strings[3];
        switch (elbowProperty) {
            case RADIUS_INNER:
            case RADIUS_OUTER:
            case RADIUS_AVE:
            case ANGLE:
                text = Objects.toString(this.getPropertyValue(elbowProperty));
                break;
            case NORMAL_FACE1:
            case NORMAL_FACE2:
            case CENTER_FACE1:
            case CENTER_FACE2:
                text = this.formatPropertyValue(elbowProperty);
                break;
        }
        return dumper.dump(propertyKey.toString(), text);
    }

    @Override
    public Object getPropertyValue(final PropertyKey propertyKey) {
        // Fixed to false, so every length reported here includes the elbow's scale.
        final boolean unscaled = false;
        // Measure kinds are answered before elbow properties: LENGTH gives the arc length and
        // DIAMETER gives twice the tube radius. Any other measure kind falls through to the
        // elbow-property lookup.
        final MeasureKind measureKind = propertyKey.as(MeasureKind.class);
        if (measureKind != null) {
            switch (measureKind) {
                case LENGTH: {
                    return UnitSettings.toPivotLength(this.getArcLength(unscaled));
                }
                case DIAMETER: {
                    return UnitSettings.toPivotLength(2.0f * this.getTubeRadius(unscaled));
                }
            }
        }
        final ElbowProperty elbowProperty = propertyKey.as(ElbowProperty.class);
        if (elbowProperty == null) {
            return super.getPropertyValue(propertyKey);
        }
        // Lengths pass through toPivotLength and the angle through toPivotAngle. Points and
        // vectors are returned as stored, after scaling.
        switch (elbowProperty) {
            case RADIUS_INNER: {
                return UnitSettings.toPivotLength(this.getInnerRadius(unscaled));
            }
            case RADIUS_OUTER: {
                return UnitSettings.toPivotLength(this.getOuterRadius(unscaled));
            }
            case RADIUS_AVE: {
                return UnitSettings.toPivotLength(this.getAveRadius(unscaled));
            }
            case RADIUS_TUBE: {
                return UnitSettings.toPivotLength(this.getTubeRadius(unscaled));
            }
            case ANGLE: {
                return UnitSettings.toPivotAngle(this.getAngle());
            }
            case CENTER_FACE1: {
                return this.getCenterFace1(unscaled);
            }
            case CENTER_FACE2: {
                return this.getCenterFace2(unscaled);
            }
            case NORMAL_FACE1: {
                return this.getNormalFace1(unscaled);
            }
            case NORMAL_FACE2: {
                return this.getNormalFace2(unscaled);
            }
            default: {
                Log.logger.error(strings[4] + this.getClass().getSimpleName() + strings[16] + propertyKey + "");
                return null;
            }
        }
    }

    @Override
    public boolean setPropertyValue(final PropertyKey propertyKey, final Object value, final boolean fireEvents) {
        final ElbowProperty elbowProperty = propertyKey.as(ElbowProperty.class);
        if (elbowProperty == null) {
            return super.setPropertyValue(propertyKey, value, fireEvents);
        }
        final boolean unscaled = false;
        // Read before the switch so recordPropertyChange gets the value from before the edit.
        final Object oldValue = this.getPropertyValue(propertyKey);
        // Only the inner radius, the outer radius and the angle can be written. Any other elbow
        // key is logged and rejected. A value that is not a Measurement of the right dimension
        // returns false before anything changes.
        switch (elbowProperty) {
            case RADIUS_INNER: {
                if (value instanceof Measurement && ((Measurement)value).has(Dimension2.LENGTH)) {
                    // The measurement is converted to metres and passed with unscaled false, so
                    // the checked setter divides it by the scale before clamping.
                    this.setInnerRadiusChecked(((Measurement)value).valueIn(LengthUnit.METRE).doubleValue(), unscaled);
                    break;
                }
                return false;
            }
            case RADIUS_OUTER: {
                if (value instanceof Measurement && ((Measurement)value).has(Dimension2.LENGTH)) {
                    this.setOuterRadiusChecked(((Measurement)value).valueIn(LengthUnit.METRE).doubleValue(), unscaled);
                    break;
                }
                return false;
            }
            case ANGLE: {
                if (value instanceof Measurement && ((Measurement)value).has(Dimension2.ANGLE)) {
                    this.setAngleChecked(((Measurement)value).valueIn(Angle.RADIAN).doubleValue());
                    break;
                }
                return false;
            }
            default: {
                Log.logger.error(strings[8] + this.getClass().getSimpleName() + strings[5] + propertyKey + "");
                return false;
            }
        }
        // fireEvents is passed for both notification flags, so a silent set records the change
        // without firing either.
        this.recordPropertyChange(propertyKey, oldValue, true, fireEvents, fireEvents);
        return true;
    }

    @Override
    public EditMode getPropertyState(final PropertyKey propertyKey, final Object value) {
        final ElbowProperty elbowProperty = propertyKey.as(ElbowProperty.class);
        if (elbowProperty == null) {
            return super.getPropertyState(propertyKey, value);
        }
        final EditMode readOnly = EditMode.READ_ONLY;
        // A constrained elbow locks even its editable properties. The derived values (average and
        // tube radius, face centres and normals) are always read-only.
        final EditMode editMode = (this.isConstrained() ? readOnly : EditMode.ENABLED);
        switch (elbowProperty) {
            case RADIUS_INNER:
            case RADIUS_OUTER:
            case ANGLE: {
                return editMode;
            }
            default: {
                return readOnly;
            }
        }
    }

    @Override
    public void reset() {
        this.setLocked(false);
    }

    @Override
    public void updateGeometry() {
        // Without a global transform the method returns early, leaving every cached value
        // untouched.
        final Matrix42 transform = this.getGlobalTransform();
        if (transform == null) {
            return;
        }
        // Wraps the angle into [0, 2π). For example, -π/2 gives -π/2 from the remainder and
        // becomes 3π/2 after the addition.
        double angle = this.angle % 6.283185307179586;
        if (angle < 0.0) {
            angle += 6.283185307179586;
        }
        this.cosAngle = (float)Math.cos(angle);
        this.sinAngle = (float)Math.sin(angle);
        final ElbowData data = ElbowBuilder.build((float)angle, this.innerRadius, this.outerRadius, segmentCount, 0.1308997f);
        this.tubeRadius = data.tubeRadius;
        this.aveRadius = data.centerRadius;
        this.innerSides = data.sides;
        this.outerSides = data.segments;
        this.centerFace1 = data.startPoint;
        this.normalFace1 = data.startNormal;
        this.centerFace2 = data.endPoint;
        this.normalFace2 = data.endNormal;
        this.area = data.area;
        this.volume = data.volume;
        // Both boxes are replaced so that earlier extents cannot survive. If the builder returns
        // no points they stay empty, and boundingRadius is left alone.
        this.localBounds = new BoundingBox2();
        this.worldBounds = new BoundingBox2();
        if (data.points != null) {
            final FloatPoint3[] points = data.points;
            for (int length = points.length, i = 0; i < length; ++i) {
                final FloatPoint3 point = points[i];
                this.localBounds.include(point);
                // The point is copied before it is transformed, so the builder's local points and
                // the local box are not changed.
                final FloatPoint3 worldPoint = new FloatPoint3(point);
                transform.transform(worldPoint);
                this.worldBounds.include(worldPoint);
            }
        }
        if (this.worldBounds.isValid()) {
            // The largest local extent is multiplied by the scale and a margin of 1.1. Local sizes
            // 2, 1 and 0.5 at scale 1 give 2.2.
            this.boundingRadius = 1.1f * this.getScale() * (float)Math.max(this.localBounds.getSizeX(), Math.max(this.localBounds.getSizeY(), this.localBounds.getSizeZ()));
        }
        this.updateBounds();
    }

    @Override
    public Object createState() {
        // Uses the stored, unwrapped angle and the raw radii, not the cached derived values.
        return ShapeFactory.create(this.innerRadius, this.outerRadius, this.angle, segmentCount, this.closed);
    }

    @Override
    public FloatPoint3[] getPoints(final int index, final boolean unscaled) {
        return null;
    }

    @Override
    public ArrayList<FloatPoint3> getPointList(final int index, final boolean unscaled) {
        return null;
    }

    @Override
    public float getBoundingRadius() {
        return this.boundingRadius;
    }

    @Override
    public void paint(final AppearanceFactory appearanceFactory, final Graphics2D graphics2D) {
        super.paint(appearanceFactory, graphics2D);
    }

    @Override
    public void parseProperties(final List<String> list, final Context3 context) {
        // The radii and angle start at zero, so any key missing from the list leaves that value at
        // zero. The closed flag is not reset and changes only when its key is present.
        this.innerRadius = 0.0f;
        this.outerRadius = 0.0f;
        this.angle = 0.0f;
        final Matrix42 matrix = new Matrix42();
        matrix.setIdentity();
        for (final String line : list) {
            // The key is the first token. The value is used only when the split gives exactly two
            // tokens; otherwise it is empty. An empty or non-numeric value makes parseInt or
            // parseFloat throw out of this method.
            final String[] split = line.split(strings[21]);
            final String key = split[0];
            String value;
            if (split.length == 2) {
                value = split[1];
            }
            else {
                value = "";
            }
            if (key.equals(strings[11])) {
                // A value of 0 opens the elbow and any other integer closes it. setClosed only
                // invalidates; the rebuild comes at the end of the method.
                if (Integer.parseInt(value.trim()) == 0) {
                    this.setClosed(false);
                    continue;
                }
                this.setClosed(true);
            }
            else if (key.equals(strings[0])) {
                this.innerRadius = Float.parseFloat(value.trim());
            }
            else if (key.equals(strings[28])) {
                this.outerRadius = Float.parseFloat(value.trim());
            }
            else if (key.equals(strings[2])) {
                this.angle = Float.parseFloat(value.trim());
            }
            else if (key.equals(strings[29]) || key.equals(strings[1]) || key.equals(strings[12]) || key.equals(strings[33])) {
                // Each transform key passes its whole token array to applyTokens, which builds up
                // one matrix that starts as the identity.
                Transforms.applyTokens(split, matrix);
            }
        }
        // The transform is set before updateGeometry, which needs it to compute the world bounds.
        this.setTransform(matrix);
        this.updateGeometry();
        this.refreshDisplay(true);
    }

    @Override
    public List<String> getParameterLines() {
        // The matrix lines come first, then one prefixed line each for inner radius, outer radius
        // and angle in their unscaled stored form. The flag line is added only for an open elbow.
        final List<String> lines = Transforms.describeMatrix(this.getGlobalTransform());
        lines.add(strings[32] + this.innerRadius);
        lines.add(strings[30] + this.outerRadius);
        lines.add(strings[6] + this.angle);
        if (!this.closed) {
            lines.add(strings[9]);
        }
        return lines;
    }

    @Override
    public void onReset() {
    }

    @Override
    public boolean canSelect(final ConstraintHandles constraintHandles, final AppearanceFactory appearanceFactory) {
        // Selection is blocked only while a constraint-handle set is present and active.
        return constraintHandles == null || !constraintHandles.isActive();
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean hitTest(final double x, final double y, final double z) {
        if (!this.isVisible()) {
            return false;
        }
        // Works in local coordinates through the inverse transform. A point farther from the local
        // plane than the tube radius cannot be inside the tube.
        final Matrix42 inverse = this.getInverseTransform();
        final double planeDistance = Transforms.planeDistance(x, y, z, 1.0, inverse);
        if (Math.abs(planeDistance) > this.tubeRadius) {
            return false;
        }
        final double localX = Transforms.localX(x, y, z, 1.0, inverse);
        final double localY = Transforms.localY(x, y, z, 1.0, inverse);
        // Splits the point's local projection into a unit direction. For a point on the local axis
        // the length is 0 and the direction becomes NaN, so the final comparison is false.
        final double sqrt = Math.sqrt(localX * localX + localY * localY);
        final double dirX = localX / sqrt;
        final double dirY = localY / sqrt;
        // For an angle in [0, π], where the sine is non-negative, the direction must be in the
        // upper half and have dirX of at least cos(angle). For a larger angle, only the gap below
        // the x axis with dirX above cos(angle) is excluded. Example: at 3π/2 the cosine is 0, so
        // the direction (0.7, -0.7) is rejected.
        if (this.sinAngle >= 0.0) {
            if (dirY < 0.0 || dirX < this.cosAngle) {
                return false;
            }
        }
        else if (dirY < 0.0 && dirX > this.cosAngle) {
            return false;
        }
        final double radial = localX * dirX + localY * dirY;
        // Torus test: the squared distance from the centre circle at aveRadius, combining the
        // radial and off-plane parts, must not exceed the squared tube radius.
        return (radial - this.aveRadius) * (radial - this.aveRadius) + planeDistance * planeDistance <= this.tubeRadius * this.tubeRadius;
    }

    @Override
    public double getDistance(final double x, final double y, final double z) {
        final FloatPoint3 local = new FloatPoint3((float)x, (float)y, (float)z);
        this.getInverseTransform().transform(local);
        final float planarLength = (float)Math.sqrt(local.x * local.x + local.y * local.y);
        final float dirX = local.x / planarLength;
        final float dirY = local.y / planarLength;
        // acos gives an angle in [0, π], and the sign of dirY mirrors it so that theta covers the
        // full turn after wrapping into [0, 2π].
        double theta = Math.acos(dirX);
        if (dirY < 0.0f) {
            theta = -theta;
        }
        if (theta < 0.0) {
            theta += 6.283185307179586;
        }
        if (theta > 6.283185307179586) {
            theta -= 6.283185307179586;
        }
        float angle = this.angle % 6.2831855f;
        if (angle < 0.0f) {
            angle = (float)(angle + 6.283185307179586);
        }
        float distance;
        if (theta >= 0.0 && theta <= angle) {
            // Inside the sweep, the result is the distance to the nearest point of the centre
            // circle minus the tube radius. It is negative for points inside the tube and
            // multiplied by the scale.
            distance = (float)Distances.distance(local, new FloatPoint3(this.aveRadius * dirX, this.aveRadius * dirY, 0.0f)) - this.tubeRadius;
            return this.getScale() * distance;
        }
        FloatVector3 normal = null;
        FloatPoint3 projected = null;
        FloatPoint3 center = null;
        if (theta < 0.0) {
            normal = this.normalFace1;
            projected = Distances.closestPoint(local, this.centerFace1, normal, false);
            center = this.centerFace1;
        }
        else {
            normal = this.normalFace2;
            projected = Distances.closestPoint(local, this.centerFace2, normal, false);
            center = this.centerFace2;
        }
        // Outside the sweep, the point is projected onto an end-face plane. If the projection
        // falls within the face disc, the result is the distance to that plane; otherwise it is
        // the distance to the nearest rim point along the projection's direction from the centre.
        if (Distances.distance(projected, center) <= this.tubeRadius) {
            distance = (float)Distances.distance(projected, local);
            return this.getScale() * distance;
        }
        final FloatVector3 direction = new FloatVector3(projected.x - center.x, projected.y - center.y, projected.z - center.z);
        direction.normalize();
        distance = (float)Distances.distance(new FloatPoint3(center.x + this.tubeRadius * direction.x, center.y + this.tubeRadius * direction.y, center.z + this.tubeRadius * direction.z), local);
        return this.getScale() * distance;
    }

    @Override
    public String getTypeName() {
        return strings[10];
    }

    @Override
    public int getInnerSides() {
        return this.innerSides;
    }

    @Override
    public int getOuterSides() {
        return this.outerSides;
    }

    @Override
    public int getInnerSteps() {
        return this.innerSides;
    }

    @Override
    public int getOuterSteps() {
        return this.outerSides;
    }

    @Override
    public int getTypeId() {
        return Elbow.TYPE_ID;
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * No-op when unchanged. Otherwise it only invalidates, unlike setClosedUpdate, which can also
     * fire RECALCULATE_SHAPE and notify listeners.
     */
    public void setClosed(final boolean closed) {
        if (this.closed == closed) {
            return;
        }
        this.closed = closed;
        this.invalidate();
    }

    /** Closes the elbow's ends, or opens them, and rebuilds it. */
    public void updateClosed(final boolean closed) {
        this.setClosedUpdate(closed, true, false);
    }

    /** The length of the elbow's run (its arc) at the elbow's scale, as the reports give it. */
    public double getUnit() {
        return this.getArcLength(false);
    }

    public void setClosedUpdate(final boolean closed, final boolean recalculate, final boolean notify) {
        if (this.closed == closed) {
            return;
        }
        this.closed = closed;
        this.invalidate();
        if (recalculate) {
            this.fireChange(ChangeKind.RECALCULATE_SHAPE, false);
        }
        if (notify) {
            this.notifyChanged(false);
        }
    }

    @Override
    public Map<PropertyKey, String> getPropertyLabels() {
        final Map<PropertyKey, String> propertyLabels = super.getPropertyLabels();
        // Each label is formatted from a string-table key with no arguments.
        propertyLabels.put(ElbowProperty.RADIUS_OUTER, Message2.format(strings[15], new Object[0]));
        propertyLabels.put(ElbowProperty.RADIUS_INNER, Message2.format(strings[27], new Object[0]));
        propertyLabels.put(ElbowProperty.ANGLE, Message2.format(strings[25], new Object[0]));
        return propertyLabels;
    }

    @Override
    public Map<PropertyKey, String> getPropertyHints() {
        final Map<PropertyKey, String> propertyHints = super.getPropertyHints();
        this.addCommonHints(propertyHints);
        this.addHint(ElbowProperty.RADIUS_OUTER, propertyHints);
        this.addHint(ElbowProperty.RADIUS_INNER, propertyHints);
        this.addHint(ElbowProperty.ANGLE, propertyHints);
        return propertyHints;
    }

    @Override
    protected Matrix42 getDefaultTransform() {
        return TransformUtils.leftScaleCopy();
    }

    @Override
    public List<String> getInfoLines(final Matrix4 matrix4, final String name, final String suffix) {
        // A non-null suffix is prefixed with one space. The tag line appears only when tags exist.
        // The radii are formatted at the elbow's scale against the given matrix.
        final ArrayList<String> list = new ArrayList<String>();
        String suffixText = "";
        if (suffix != null) {
            suffixText = " " + suffix;
        }
        list.add(strings[26] + suffixText);
        if (!CollectionUtil.isEmpty(this.getTags())) {
            list.add(strings[17] + ReportExporter.formatTags(this.getTags()) + "");
        }
        list.add(strings[13] + this.formatPoint(this.getOrigin(), matrix4, null));
        list.add(strings[31] + this.formatOrientation(matrix4));
        list.add(strings[22] + ReportExporter.formatScaledMillimetres(this.getInnerRadius(false), matrix4));
        list.add(strings[7] + ReportExporter.formatScaledMillimetres(this.getOuterRadius(false), matrix4));
        list.add(strings[24] + ReportExporter.formatMeters(this.getAngle()));
        return list;
    }

    @Override
    public Input createMesh(final boolean smooth, final boolean withNormals, final double tolerance, final int segments, final double maxAngle, final boolean doubleSided, final boolean preview) {
        // Repeats updateGeometry's wrap and build with fresh results, so the mesh does not depend
        // on the cached fields. The mesh gets a Matrix4 built from the current global transform.
        double angle = this.angle % 6.283185307179586;
        if (angle < 0.0) {
            angle += 6.283185307179586;
        }
        final Input mesh = ElbowBuilder.build((float)angle, this.innerRadius, this.outerRadius, segmentCount, 0.1308997f).toMesh(this.closed);
        mesh.setTransform(new Matrix4(this.getGlobalTransform()));
        return mesh;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public boolean isSolid() {
        return true;
    }

    public List<FloatPoint3> getPointsReversed() {
        final Matrix42 transform = this.getGlobalTransform();
        // Uses the stored angle without wrapping. The list is reversed, then each point is moved
        // into world space in place when a global transform exists; otherwise the points stay
        // local.
        final List<FloatPoint3> points = ElbowBuilder.buildPoints(this.angle, this.innerRadius, this.outerRadius, 0.1308997f);
        final ArrayList<FloatPoint3> reversed = new ArrayList<FloatPoint3>();
        for (int size = points.size(), i = 0; i < size; ++i) {
            reversed.add(points.get(size - 1 - i));
        }
        if (transform != null) {
            final Iterator<FloatPoint3> iterator = reversed.iterator();
            while (iterator.hasNext()) {
                transform.transform(iterator.next());
            }
        }
        return reversed;
    }

    public static Matrix42 buildFrame(final FloatPoint3 origin, final FloatVector3 axis, final int order) {
        final Transform transform = new Transform();
        transform.setOrigin(origin);
        transform.setAxis(axis, true);
        FloatVector3 third = null;
        FloatVector3 second = null;
        FloatVector3 first = null;
        // Order 0 keeps x, y, z; order 1 gives z, x, y; any other value gives y, z, x. All three
        // are cyclic shifts, so the three axes keep the same cyclic order.
        switch (order) {
            case 0:
                first = transform.getXAxis();
                second = transform.getYAxis();
                third = transform.getZAxis();
                break;
            case 1:
                first = transform.getZAxis();
                second = transform.getXAxis();
                third = transform.getYAxis();
                break;
            default:
                first = transform.getYAxis();
                second = transform.getZAxis();
                third = transform.getXAxis();
                break;
        }
        return Transforms.frameMatrix(origin, first, second, third);
    }

    @Override
    public int getEditorType() {
        return 4;
    }

    @Override
    public List<String> getDescriptionLines() {
        // Radii are multiplied by 1000 for the description. Thickness is half the radial gap and
        // mean is their midpoint: inner 0.1 and outer 0.3 give 100 and 300, so thickness 100 and
        // mean 200. The angle is formatted in radians with the same pattern as the thickness.
        final double inner = this.getInnerRadius(false) * 1000.0f;
        final double outer = this.getOuterRadius(false) * 1000.0f;
        final double thickness = (outer - inner) / 2.0;
        final double mean = outer - thickness;
        final ArrayList<String> list = new ArrayList<String>();
        final String radiusText = String.format(Locale.US, strings[14], mean);
        final String thicknessText = String.format(Locale.US, strings[19], thickness);
        final String angleText = String.format(Locale.US, strings[19], this.angle);
        list.add(strings[18] + radiusText + strings[20] + thicknessText + strings[23] + angleText);
        return list;
    }

    @Override
    public void writeData(@NotNull final Exporter2 exporter) {
        try {
            final DataOutputStream output = exporter.getOutput();
            // The write order (transform, inner, outer, angle, closed) must match readData
            // exactly. Any exception is logged and not rethrown, so the output may be left partly
            // written.
            Transforms.writeMatrix(this.getTransform(), output, exporter.getFormat(), exporter.getIndent());
            output.writeFloat(this.innerRadius);
            output.writeFloat(this.outerRadius);
            output.writeFloat(this.angle);
            output.writeBoolean(this.closed);
        }
        catch (Exception ex) {
            Log.logger.error(Log.stackTrace(ex));
        }
    }

    @Override
    public boolean readData(final DataInputStream stream, final String name, final String version) {
        try {
            // Reads the fields in writeData's order and then rebuilds the geometry and display. On
            // failure it logs at debug level and returns false, keeping any fields already read.
            this.setTransform(Transforms.readMatrix(stream, false));
            this.innerRadius = stream.readFloat();
            this.outerRadius = stream.readFloat();
            this.angle = stream.readFloat();
            this.closed = stream.readBoolean();
            this.updateGeometry();
            this.refreshDisplay(true);
            return true;
        }
        catch (Exception ex) {
            Log.logger.debug(Log.stackTrace(ex));
            return false;
        }
    }

    @Override
    public int getSerialId() {
        return 15;
    }

    @Override
    public boolean writeBuffer(final ByteBuffer buffer) {
        // Writes derived values, so updateGeometry must have run first. Three floats come first,
        // then normal 1, centre 1, normal 2 and centre 2, in that order.
        buffer.putFloat(this.angle).putFloat(this.aveRadius).putFloat(this.tubeRadius);
        BufferUtil.write(buffer, this.normalFace1);
        BufferUtil.write(buffer, this.centerFace1);
        BufferUtil.write(buffer, this.normalFace2);
        BufferUtil.write(buffer, this.centerFace2);
        return true;
    }

    public double getNormalizedArea(final boolean normalized) {
        double result = this.getArea();
        if (normalized) {
            // Area scales with the square of the scale: an area of 8 at scale 2 normalises to 2.
            result /= this.getScale() * this.getScale();
        }
        return result;
    }

    @Override
    public double getArea() {
        return this.area;
    }

    public double getNormalizedVolume(final boolean normalized) {
        double result = this.getVolume();
        if (normalized) {
            // Volume scales with the cube: a volume of 16 at scale 2 normalises to 2.
            result /= this.getScale() * this.getScale() * this.getScale();
        }
        return result;
    }

    @Override
    public double getVolume() {
        return this.volume;
    }
}
