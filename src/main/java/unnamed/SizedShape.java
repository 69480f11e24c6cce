package unnamed;

import java.util.List;

/**
 * A shape that the user sizes with handles (a sphere, a box): it has one size and a centre that can
 * be moved, and tells which edits it allows.
 */
public abstract class SizedShape extends Node7 {

    /** The size (diameter) of the shape. */
    private double size = 1.0;
    private int stage;

    protected SizedShape() {
        super(null, null);
    }

    protected SizedShape(AppContext3 context, Campaign campaign) {
        super(context, campaign);
    }

    /** Sets the size; a negative size takes its absolute value. */
    public void setSize(double size, boolean editing) {
        this.size = Math.abs(size);
        if (!editing) {
            updateGeometry();
        }
    }

    public double getSize() {
        return size;
    }

    /** Half the size. */
    public float getRadiusValue() {
        return (float) (size / 2);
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
        boolean ok = true;
        for (String line : properties.split("\\R")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                setAttribute(line.substring(0, eq).trim(), line.substring(eq + 1).trim(), false);
            } else if (!line.isBlank()) {
                ok = false;
            }
        }
        return ok;
    }

    public boolean allowsRotation() {
        return true;
    }

    public boolean canRotate() {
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
}
