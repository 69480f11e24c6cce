/*
 * A Record whose setters, apart from setPosition, ignore their input, so a record filled through
 * it keeps the fixed zero color, flags and data and the UNDEFINED format of Point2D2.
 */
package unnamed;

import app.resource.PointFormat;

public final class ImmutablePoint2D extends Point2D2 implements Record {
    public ImmutablePoint2D(PointState pNew) {
        super(pNew);
    }

    public ImmutablePoint2D() {
        super();
    }

    @Override
    public void setPosition(float x, float y, float z) {
        // z is dropped and only the planar coordinates are kept.
        this.pointX = x;
        this.pointY = y;
    }

    /**
     * Ignored, so getColor keeps returning 0.
     */
    @Override
    public void setColor(int color) {
    }

    @Override
    public void setColorComponents(int r, int g, int b, int a) {
    }

    @Override
    public void setColorBytes(byte r, byte g, byte b, byte a) {
    }

    @Override
    public void setAlpha(float a) {
    }

    @Override
    public void setPointSize(float pointSize) {
    }

    @Override
    public void setFlags(int flags) {
    }

    @Override
    public void setData(long[] val) {
    }

    @Override
    public void setDataAt(long val, int slot) {
    }

    @Override
    public void setIndex(int ndx) {
    }

    @Override
    public void setFormat(PointFormat pf) {
    }

}
