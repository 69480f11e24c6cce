package unnamed;

import geom.DoublePoint3;

/** A point of a surface (a cloud tile's point, or where a ray meets a box), with its index in its tile (-1: none). */
public class SurfacePoint {
    private final DoublePoint3 position;
    private final int index;

    public SurfacePoint(DoublePoint3 position, int index) {
        this.position = position;
        // -1 marks a point with no tile index, such as where a ray meets a box.
        this.index = index;
    }

    public DoublePoint3 getPosition() {
        return position;
    }

    public int getIndex() {
        return index;
    }
}
