package geom;

import org.jogamp.vecmath.Point3f;

/** A point with a packed ARGB colour, as scan samples and rendered hits carry it. */
public class MutablePoint4 extends Point3f {
    /**
     * Packed ARGB; the field is public and unchecked, so any int is accepted.
     */
    public int color;

    public MutablePoint4(float x, float y, float z, int color) {
        super(x, y, z);
        this.color = color;
    }

    public MutablePoint4(MutablePoint4 other) {
        super(other);
        // The copy takes the colour as well as the coordinates.
        this.color = other.color;
    }
}
