package unnamed;

import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix42;

import java.awt.Color;

import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * The shape a {@link GradientLayerFactory} output makes: a capped cylinder (a flat disc while no height is set) of
 * the given radius, moved on its plane by the offsets and turned about its axis by the angle, coloured from a hue,
 * saturation and brightness whose contrast pulls the brightness away from the middle grey; the spread widens the
 * disc's radius by that share.
 */
public class GradientLayer extends Cylinder {
    private double offsetX;
    private double offsetY;
    private double angle;
    private double spread;
    private double hueShift;
    private double saturation;
    private double brightness;
    private double contrast;

    public GradientLayer(AppContext3 context, Campaign campaign) {
        super(context, campaign);
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    /** The turn about the layer's axis, in radians. */
    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setSpread(double spread) {
        this.spread = spread;
    }

    public void setHueShift(double hueShift) {
        this.hueShift = hueShift;
    }

    public void setSaturation(double saturation) {
        this.saturation = saturation;
    }

    public void setBrightness(double brightness) {
        this.brightness = brightness;
    }

    public void setContrast(double contrast) {
        this.contrast = contrast;
    }

    /** The placement of the layer: its item's, then the offset on its plane and the turn about its axis. */
    @Override
    public Matrix42 getGlobalTransform() {
        Matrix42 global = super.getGlobalTransform();
        Matrix42 offset = new Matrix42();
        offset.rotZ(angle);
        offset.setTranslation(new org.jogamp.vecmath.Vector3d(offsetX, offsetY, 0));
        // Multiplying on the right applies the offset in the item's own frame. So the offsets move
        // the layer on its plane, and the angle turns it about its own axis.
        global.mul(offset);
        return global;
    }

    /** The layer's colour: hue, saturation and brightness, the brightness stretched about 0.5 by the contrast. */
    public Color getLayerColor() {
        // E.g. brightness 0.7, contrast 0.5 gives 0.5 + 0.2 · 1.5 = 0.8. Contrast -1 gives grey
        // 0.5 at any brightness.
        double b = 0.5 + (brightness - 0.5) * (1 + contrast);
        // The stretch can leave 0..1, so the result is clamped.
        b = Math.max(0, Math.min(1, b));
        float s = (float) Math.max(0, Math.min(1, saturation));
        // The hue wraps, so a hue shift of 1.25 gives the same colour as 0.25.
        return Color.getHSBColor((float) hueShift, s, (float) b);
    }

    /** Builds the disc (its radius widened by the spread) and gives it the layer's colour. */
    @Override
    public void rebuild(boolean catch_errors) {
        float base = radius;
        // The spread widens the radius only for this build. E.g. radius 2 and spread 0.5 build
        // with 3.
        radius = (float) (base * (1 + spread));
        try {
            super.rebuild(catch_errors);
        } finally {
            // Restored even when the build throws. The stored radius never keeps the spread, so
            // repeated rebuilds don't compound it.
            radius = base;
        }
        // Set after every build, so the built shape carries the layer's colour.
        setColor(getLayerColor(), false, false);
    }

    public GradientLayer() {
    }

    /**
     * A segment of a blend chain ({@link SegmentChain}): a layer whose base lies offset along dir from start,
     * blendRatio long, its axis turned away from dir by blendAngle, named name.
     */
    public static GradientLayer create(DoublePoint3 start, FloatVector3 dir, float offset, float blendAngle,
            float blendRatio, String name) {
        GradientLayer layer = new GradientLayer();
        layer.setName(name, false);
        layer.setHeight(blendRatio);
        Vector3d axis = new Vector3d(dir);
        axis.normalize();
        Vector3d up = new Vector3d(0, 0, 1);
        Vector3d normal = new Vector3d();
        // The axis about which +z turns onto dir.
        normal.cross(up, axis);
        // A dir along ±z leaves the cross product zero. Any horizontal axis serves then, since the
        // turn is 0 or π.
        if (normal.length() < 1e-9) {
            normal.set(1, 0, 0); // dir lies along the layer's own axis (or against it)
        }
        normal.normalize();
        Matrix42 place = new Matrix42();
        // The turn from +z to dir, then blendAngle further about the same axis.
        place.set(new AxisAngle4d(normal, up.angle(axis) + blendAngle));
        // axis has unit length, so offset is a distance along dir.
        place.setTranslation(new Vector3d(start.x + axis.x * offset, start.y + axis.y * offset,
                start.z + axis.z * offset));
        layer.setTransform(place);
        return layer;
    }

    /** The layer's length along its axis. */
    public float getLength(boolean world_coordinates) {
        return getHeight(world_coordinates);
    }

    /** 0: the base of the layer's axis, else its top; in world coordinates or its parent's. */
    @Override
    public FloatPoint3 getPoint(int index, boolean world_coordinates) {
        // Every index other than 0 gives the top.
        Point3d p = new Point3d(0, 0, index == 0 ? 0 : height);
        (world_coordinates ? getGlobalTransform() : getLocalTransform()).transform(p);
        return new FloatPoint3(p);
    }
}
