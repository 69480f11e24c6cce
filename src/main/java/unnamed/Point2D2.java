/*
 * Planar point that stores only x and y as doubles and answers every other PointState query with a
 * fixed value. z, alpha, color, flags, index and data slots are 0, the format is UNDEFINED, data
 * is the shared empty array and user data is null. The 3D and float views are built fresh on each
 * call with z set to 0.
 */
package unnamed;

import app.resource.PointFormat;
import geom.DoublePoint3;
import geom.FloatPoint3;

public class Point2D2 implements PointState {
    protected double pointX;
    protected double pointY;

    public Point2D2() {
        super();
    }

    public Point2D2(double x, double y) {
        super();
        pointX = x;
        pointY = y;
    }

    public Point2D2(DoublePoint3 p) {
        this(p.x, p.y);
    }

    public Point2D2(PointState pNew) {
        super();
        // Only x and y are taken from the source, and its z, color and data are dropped.
        pointX = pNew.getX();
        pointY = pNew.getY();
    }

    @Override
    public double getX() {
        return pointX;
    }

    @Override
    public double getY() {
        return pointY;
    }

    @Override
    public double getZ() {
        return 0;
    }

    @Override
    public float getAlpha() {
        return 0;
    }

    @Override
    public DoublePoint3 getPoint3d() {
        return new DoublePoint3(pointX, pointY, 0);
    }

    @Override
    public FloatPoint3 getPoint3f() {
        return new FloatPoint3((float) pointX, (float) pointY, 0);
    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public PointFormat getFormat() {
        return PointFormat.UNDEFINED;
    }

    @Override
    public long[] getData() {
        return EMPTY_LONGS;
    }

    @Override
    public long getDataAt(int idx) {
        return 0;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public Object getUserData() {
        return null;
    }

    @Override
    public PointState copyModified() {
        return null;
    }

    @Override
    public PointState copyAdjusted() {
        return null;
    }
}
