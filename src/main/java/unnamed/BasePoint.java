/*
 * Holds one cloud point as a double position plus alpha, packed color, flags, format, a long data
 * array, point size and index, and serves them through read-only CloudPoint getters. Subclasses
 * reach the protected fields directly to add setters or user data. The copy constructor and the
 * two copy methods build new points from any PointState. The copy methods then move only the
 * copy's position with TransformUtils and leave this point untouched.
 */
package unnamed;

import app.resource.PointFormat;
import geom.DoublePoint3;

public class BasePoint implements CloudPoint {

    protected DoublePoint3 p;
    protected float alpha;
    protected int color;
    protected int flags;
    protected PointFormat format;
    protected long[] data;
    protected float pointSize;
    protected int index;

    public BasePoint() {
        p = new DoublePoint3();
        alpha = 0;
        color = 0;
        flags = 0;
        format = PointFormat.UNDEFINED;
        data = new long[0];
        index = 0;
        pointSize = 0;
    }

    /** A plain point at the position (a picked point). */
    public BasePoint(DoublePoint3 position) {
        this();
        // p is the fresh object made by this(), so only the coordinates are taken and the caller's
        // point is never held.
        p.set(position);
    }

    public BasePoint(PointState pNew) {
        // The position is cloned, so the copy moves independently, but data keeps the array
        // reference the source returns. A BasePoint source returns its own field, so both points
        // then share one array.
        p = (DoublePoint3) pNew.getPoint3d().clone();
        alpha = pNew.getAlpha();
        color = pNew.getColor();
        flags = pNew.getFlags();
        format = pNew.getFormat();
        data = pNew.getData();
        index = pNew.getIndex();
    }

    @Override
    public double getX() {
        return p.x;
    }

    @Override
    public double getY() {
        return p.y;
    }

    @Override
    public double getZ() {
        return p.z;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    @Override
    public int getColor() {
        // The stored alpha wins over the color's own alpha channel: alpha 0.5 gives (int) 127.5 =
        // 127 in that channel.
        return ColorUtils.setChannel(color, ColorChannel.ALPHA, (int) (alpha * 255));
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public PointFormat getFormat() {
        return format;
    }

    @Override
    public long[] getData() {
        return data;
    }

    @Override
    public long getDataAt(int idx) {
        // A null array or an index at or past the end reads as 0 instead of throwing.
        return data != null && idx < data.length ? data[idx] : 0;
    }

    @Override
    public float getPointSize() {
        return pointSize;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public PointState copyModified() {
        BasePoint pNew = new BasePoint(this);
        TransformUtils.applyRightPoint(pNew.p);
        return pNew;
    }

    @Override
    public PointState copyAdjusted() {
        BasePoint pNew = new BasePoint(this);
        TransformUtils.applyLeftPoint(pNew.p);
        return pNew;
    }

}
