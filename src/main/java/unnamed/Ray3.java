package unnamed;

import geom.DoublePoint3;

/** A picked point of a panorama: where the viewing ray meets the scene. */
public class Ray3 implements PointState {

    private final DoublePoint3 origin;

    public Ray3(DoublePoint3 origin) {
        // The origin is copied, so later changes to the caller's point do not move this one.
        this.origin = new DoublePoint3(origin);
    }

    @Override
    public double getX() {
        return origin.x;
    }

    @Override
    public double getY() {
        return origin.y;
    }

    @Override
    public double getZ() {
        return origin.z;
    }

    /** A ray point holds no data to change, so its copies are like it. */
    @Override
    public PointState copyModified() {
        // A fresh point with the same coordinates; nothing is shared with this one.
        return new Ray3(new DoublePoint3(getX(), getY(), getZ()));
    }

    @Override
    public PointState copyAdjusted() {
        return copyModified();
    }
}
