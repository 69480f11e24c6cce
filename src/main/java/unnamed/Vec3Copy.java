package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;

import org.jogamp.vecmath.Tuple3d;

/**
 * A position that the user set by hand (typed, pasted or picked in a view) rather than one computed by the
 * program; it is kept as a copy of the point it was made from.
 */
public class Vec3Copy extends DoublePoint3 implements ClickEvent {

    /**
     * As a ClickEvent it can be passed to VectorMath.isSameDirection.
     */
    public Vec3Copy(Tuple3d point) {
        super(point);
    }
}
