package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Matrix42;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Tuple3f;

/**
 * A shape that the user sizes with handles (a sphere, a box): it has one size and a centre that can
 * be moved, and tells which edits it allows.
 */
public abstract class SizedShape extends Node7 {

    /** The size of the shape (a sphere's radius), unscaled. */
    protected float size = 1.0f;
    /** The factor the size is drawn and measured at. */
    private float scale = 1.0f;
    /** Whether the user has given the size yet. */
    protected boolean sizeSet;
    protected float boundingRadius;
    /** The centre, in model coordinates. */
    private final FloatPoint3 center = new FloatPoint3();
    /** Helper items the shape makes for itself (e.g. the shell parts), by name. */
    private final Map<String, Node7> children = new LinkedHashMap<>();
    private int stage;

    protected SizedShape() {
        // Node7 gets no context and no campaign.
        super(null, null);
    }

    protected SizedShape(AppContext3 context, Campaign campaign) {
        super(context, campaign);
    }

    /** Sets the size; a negative size takes its absolute value. */
    public void setSize(double size, boolean editing) {
        // The size is stored as a float; abs makes -2 and 2 the same size.
        this.size = (float) Math.abs(size);
        sizeSet = true;
        // While editing, the geometry is left as it is until update() is called.
        if (!editing) {
            updateGeometry();
        }
    }

    public double getSize() {
        return size;
    }

    @Override
    public float getScale() {
        return scale;
    }

    /** Sets the factor the size is drawn at; notify tells the views. */
    public void setScale(float scale, boolean notify) {
        // The geometry is always rebuilt; notify only decides whether the views hear of it.
        this.scale = scale;
        updateGeometry();
        if (notify) {
            fireChange(ChangeKind.SPECIFIC_DATA_MODIFIED, false);
        }
    }

    public float getRadiusValue() {
        // This is the unscaled size.
        return getRadius(true);
    }

    /** The radius, in the shape's own units when local, else scaled. */
    public float getRadius(boolean local) {
        // Example: size 2 at scale 1.5 gives a scaled radius of 3.
        return local ? size : size * getScale();
    }

    public double getVolumeExact() {
        return getVolume();
    }

    /** The step of the creation of the shape (0 before the first click). */
    public int getStage() {
        return stage;
    }

    protected void setStage(int stage) {
        this.stage = stage;
    }

    /** Called once the user has created the shape. */
    public void onCreated() {
        finish();
    }

    /** The items that the shape stands for; a plain shape stands for itself. */
    public Object collectItems() {
        // A one-element list that cannot be changed.
        return List.of(this);
    }

    /**
     * Reads "key=value" lines into the shape's metadata.
     *
     * @return false when a line isn't of that form
     */
    public boolean parseProperties(String properties) {
        if (properties == null) {
            return false;
        }
        // An empty or blank text counts as well formed.
        boolean ok = true;
        // \R matches \n, \r\n and \r, so line endings from any platform split alike.
        for (String line : properties.split("\\R")) {
            int eq = line.indexOf('=');
            // A line starting with '=' has no key and counts as malformed. Only the first '='
            // splits, so "a = b=c" gives key "a" and value "b=c".
            if (eq > 0) {
                setAttribute(line.substring(0, eq).trim(), line.substring(eq + 1).trim(), false);
            } else if (!line.isBlank()) {
                // A bad line fails the result but does not stop the later lines being read.
                ok = false;
            }
        }
        return ok;
    }

    public boolean allowsRotation() {
        return true;
    }

    public boolean canRotate() {
        // Subclasses override allowsRotation; canRotate follows it.
        return allowsRotation();
    }

    public boolean canRemove() {
        return !isLocked();
    }

    public boolean hasEditHandles() {
        return false;
    }

    public boolean hasTranslation() {
        return true;
    }

    public boolean isClosedShape() {
        return false;
    }

    public boolean isGroupable() {
        return true;
    }

    public int getCapabilityA() {
        return 0;
    }

    public int getCapabilityB() {
        return 0;
    }

    public int getCapabilityC() {
        return 0;
    }

    public int getCapabilityD() {
        return 0;
    }

    @Override
    public FloatPoint3 getPosition() {
        // A new point is built on each call, so changing it does not move the shape.
        return new FloatPoint3(center);
    }

    /** The centre is the shape's origin (a ray test or a report starts from it). */
    @Override
    public DoublePoint3 getOrigin() {
        return new DoublePoint3(center.x, center.y, center.z);
    }

    @Override
    public boolean setPosition(float x, float y, float z, boolean fixPivot) {
        center.set(x, y, z);
        // Only the bounds are invalidated here; the geometry is not rebuilt.
        invalidateBounds();
        return true;
    }

    public boolean setPosition(FloatPoint3 position) {
        return setPosition(position.x, position.y, position.z, false);
    }

    public void setCenter(float x, float y, float z) {
        setPosition(x, y, z, false);
    }

    /** Moves the centre to the model point. */
    public void placeAt(DoublePoint3 point) {
        if (point != null) {
            setPosition((float) point.x, (float) point.y, (float) point.z, false);
        }
    }

    /** Moves the centre to a point of the campaign's model frame; notify tells the views. */
    public void setCenter(org.jogamp.vecmath.Tuple3d point, Campaign campaign, boolean notify) {
        setCenter((float) point.x, (float) point.y, (float) point.z);
        if (notify) {
            fireChange(ChangeKind.SPECIFIC_DATA_MODIFIED, false);
        }
    }

    public void setCenter(org.jogamp.vecmath.Tuple3f point, Campaign campaign, boolean notify) {
        // The point is widened to double, so the float and double forms share one path.
        setCenter(new DoublePoint3(point), campaign, notify);
    }

    public void setCenter(org.jogamp.vecmath.Tuple3d point, boolean notify) {
        setCenter(point, null, notify);
    }

    /** Sets the weight of the shape: the radius, in world units, of the region it takes in. */
    public void setWeight(double weight, boolean notify) {
        // The weight is taken as a radius in world units.
        setRadius(weight, notify);
    }

    /** Brings the geometry and the bounds up to the centre and size. */
    public void update() {
        updateGeometry();
    }

    /** Whether the model point lies inside (or on) the shape. */
    public boolean contains(org.jogamp.vecmath.Tuple3d point) {
        // A null point counts as outside.
        return point != null && contains(point.x, point.y, point.z);
    }

    /** Moves the centre to a world point, taken into the model frame of the campaign; notify tells the views. */
    public void placeAt(geom.Coordinate point, Campaign campaign, boolean notify) {
        if (point == null) {
            return;
        }
        DoublePoint3 model = new DoublePoint3(point.x(), point.y(), point.z());
        // With no campaign, the coordinates are used as they are.
        placeAt(campaign != null ? campaign.toGlobal(model, true) : model);
        if (notify) {
            fireChange(ChangeKind.SPECIFIC_DATA_MODIFIED, false);
        }
    }

    /** Sets the size from a radius in world units (the size scaled by the shape's scale); notify tells the views. */
    public void setRadius(double radius, boolean notify) {
        float scale = getScale();
        // A zero scale takes the radius as the size, which avoids dividing by zero. Example:
        // radius 3 at scale 1.5 gives size 2. A negative radius ends up positive through setSize.
        setSize(scale != 0 ? radius / scale : radius, false);
        if (notify) {
            fireChange(ChangeKind.SPECIFIC_DATA_MODIFIED, false);
        }
    }

    /** Tells the views that a property changed from the old value (a shown measure, the centre). */
    protected void setProperty(PropertyKey key, Object oldValue) {
        // A change set this way always counts as finished and made.
        applyAttribute(key, oldValue, true, false, false);
    }

    /** Tells the views of a property change unless the user is still editing it. */
    protected void applyAttribute(PropertyKey key, Object oldValue, boolean changed, boolean editing, boolean quiet) {
        // Only a finished change that is not quiet fires an event.
        if (changed && !editing && !quiet) {
            fireChange(ChangeKind.SPECIFIC_DATA_MODIFIED, false);
        }
    }

    /** Puts the labels of the given keys into the map of property labels. */
    protected void addLabels(Map<PropertyKey, String> labels, PropertyKey[] keys) {
        for (PropertyKey key : keys) {
            addLabel(key, labels);
        }
    }

    /** Puts the label of the key into the map of property labels. */
    protected void addLabel(PropertyKey key, Map<PropertyKey, String> labels) {
        labels.put(key, String.valueOf(key.getLabel()));
    }

    /** The inverse of the shape's placement: takes world points into the shape's own space. */
    public Matrix42 getInverseTransform() {
        Matrix42 inverse = getTransformMatrix();
        inverse.invert();
        return inverse;
    }

    /** The point as report text, taken through the report's transform first (with none, as it is). */
    protected String describePoint(Tuple3f point, Matrix4 transform, Object format) {
        // A null point gives empty text.
        if (point == null) {
            return "";
        }
        // The point is widened to double so the transform works in double, then narrowed back for
        // describe.
        Point3d reported = new Point3d(point);
        if (transform != null) {
            transform.transform(reported);
        }
        return FeatureFlags2.describe(new Point3f(reported), format, null);
    }

    /** Draws the label the user gave the shape beside its centre. */
    protected void drawLabels(AppearanceFactory style, Graphics2D graphics) {
        String label = getLabelText();
        // A hidden shape, or one with no label, draws nothing.
        if (label == null || label.isEmpty() || !isVisible()) {
            return;
        }
        FeatureFlags2.drawLabel(Options2.toWorld(getPosition(), getCampaign()), label, true, true, null, null, 0, 0, 5,
                null, style, graphics, true);
    }

    /** Marks the shape's centre (drawn while {@link Node7#debugDraw} is set). */
    protected void drawDebug(AppearanceFactory style, Graphics2D graphics) {
        FeatureFlags2.drawPoint(Options2.toWorld(getPosition(), getCampaign()), 3, style, graphics, Color.MAGENTA,
                Color.MAGENTA, true, true, null);
    }

    /** The handle being edited, -1 for none. */
    public int getSelectedIndex() {
        return getSelectedVertex();
    }

    public Object findChild(String name) {
        return children.get(name);
    }

    public void putChild(String name, Node7 child, boolean notify) {
        // A child of the same name is replaced. notify decides only whether the views hear of it.
        children.put(name, child);
        if (notify) {
            fireChange(ChangeKind.STRUCTURE_MODIFIED, false);
        }
    }

    public void removeChild(String name, boolean notify) {
        // Removing a name that is absent fires nothing.
        if (children.remove(name) != null && notify) {
            fireChange(ChangeKind.STRUCTURE_MODIFIED, false);
        }
    }

    // Edit hooks of a shape the user draws and sizes in a view; a plain shape ignores them.

    public void onPress(ConstraintHandles handles, AppearanceFactory style, DoublePoint3 point, DoubleVector3 ray, Candidate hit, boolean modified) {
    }

    public void onHandlePress(ConstraintHandles handles, AppearanceFactory style, DoublePoint3 point, int index, Candidate hit, boolean modified) {
    }

    public void onEvent(Object source, Context3 context) {
    }

    public boolean canPickWith(ConstraintHandles handles, AppearanceFactory style) {
        return false;
    }

    public boolean onHandleEvent(String action, ConstraintHandles handles, AppearanceFactory style, Candidate2 pointer, int x, int y, DoublePoint3 hoverPoint, boolean shiftDown, Candidate hit) {
        return false;
    }

    public boolean onPointerRelease(ConstraintHandles handles, AppearanceFactory style, Candidate2 pointer, int x, int y, DoublePoint3 hoverPoint, boolean shiftDown, Candidate hit) {
        return false;
    }

    public boolean onDrag(ConstraintHandles handles, AppearanceFactory style, Candidate2 pointer, int x, int y, DoublePoint3 hoverPoint, boolean shiftDown, Candidate hit) {
        return false;
    }

    public boolean onEdit(ConstraintHandles handles, AppearanceFactory style, Candidate2 pointer, int x, int y, DoublePoint3 hoverPoint, boolean shiftDown, Candidate hit) {
        return false;
    }

    /** The handle of the given type (e.g. the centre, a point on the surface), or null when there is none. */
    public FloatPoint3 getHandle(int type, boolean local) {
        return null;
    }

    /** The index of the handle at the screen point, -1 for none. */
    public int pickHandleAt(int screenX, int screenY, AppearanceFactory style, DoublePoint3 origin, double distance) {
        return -1;
    }

    /** Where a ray meets the shape, or null. */
    public Record intersectRay(DoublePoint3 origin, DoubleVector3 direction) {
        return null;
    }

    /** The scene-graph node that shows the shape, or null when it shows nothing. */
    public BranchGroup buildNode(AppearanceFactory style) {
        return null;
    }

    /** Node7's branch name reaches the shape's: the node {@link #buildNode} builds. */
    @Override
    public BranchGroup buildBranchGroup(AppearanceFactory af) {
        // Subclasses override buildNode only. The default null shows nothing.
        return buildNode(af);
    }

    public void drawOverlay(AppearanceFactory style, Graphics2D graphics) {
    }

    /** Reads the shape from the lines of a saved file: by default as any item does (its name and metadata). */
    public void applyLines(List<String> lines, Context3 context) {
        // This calls super, not this.loadFromLines. Here loadFromLines calls applyLines, so going
        // through it would loop forever.
        super.loadFromLines(lines, context);
    }

    /** Text-line loading (DiagramReader) reaches the shape's own reader. */
    @Override
    public void loadFromLines(List<String> lines, Context3 context) {
        applyLines(lines, context);
    }

    public Input buildGeometry() {
        return null;
    }

    public Input buildMesh(boolean isolated, boolean colorize, double density, int snapping, double height, boolean concealed, boolean symmetric) {
        // By default every mesh option is ignored, and the result is whatever buildGeometry gives.
        return buildGeometry();
    }

    public AbstractParameterSet createParameters(List<SettingsBase> parameters, List<AbstractMapFeature> features, boolean optimize, int stepLimit) {
        return null;
    }

    /** Writes the shape's points to the writer. */
    public void fill(@NotNull ResultWriter writer, @Nullable ProgressPanel progress, double measure) {
    }
}
