/*
 * Read side of a cloud point: implementations supply x, y, z and the two copy methods, and default
 * methods derive float coordinates, new point objects, and color and data views from those
 * accessors. getTag, getKind, getLongs, getLong and getWeight forward to getIndex, getFormat,
 * getData, getDataAt and getPointSize, so overriding the latter changes both. The static
 * checkFilters and the defaults passesFilters and hasNearby test a point against feature lists or
 * nearby coordinates.
 */
package unnamed;

import app.resource.PointFormat;
import geom.ColoredPoint3d;
import geom.Coord;
import geom.Coordinate;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.MutablePoint4;

import java.util.List;

public interface PointState extends Coord {

    /**
     * One zero-length array shared by every default getData result.
     */
    long[] EMPTY_LONGS = new long[0];

    double getX();
    double getY();
    double getZ();

    @Override
    default double z() {
        return getZ();
    }

    @Override
    default float getFloatX() {
        return (float) getX();
    }

    @Override
    default float getFloatY() {
        return (float) getY();
    }

    @Override
    default float getFloatZ() {
        return (float) getZ();
    }

    default float getAlpha() {
        return 0f;
    }

    default int getAlphaByte() {
        // Truncates toward zero: alpha 0.5 gives 127, and alpha 1.0 gives 255.
        return (int) (255 * getAlpha());
    }

    default int getColor() {
        return 0;
    }

    default int getFlags() {
        return 0;
    }

    default PointFormat getFormat() {
        return PointFormat.UNDEFINED;
    }

    default FloatPoint3 getPoint3f() {
        return new FloatPoint3(getFloatX(), getFloatY(), getFloatZ());
    }

    default DoublePoint3 getPoint3d() {
        return new DoublePoint3(getX(), getY(), getZ());
    }

    /** The point's position (a new double point, as {@link #getPoint3d()}). */
    default DoublePoint3 getPosition() {
        return getPoint3d();
    }

    @Deprecated
    default ColoredPoint3d getColoredPoint3d() {
        // Each of these deprecated views builds new objects on every call, and getColoredPointCopy
        // builds two.
        return new ColoredPoint3d(getX(), getY(), getZ(), getColor());
    }

    @Deprecated
    default MutablePoint4 getColoredPoint3f() {
        return new MutablePoint4(getFloatX(), getFloatY(), getFloatZ(), getColor());
    }

    @Deprecated
    default MutablePoint4 getColoredPointCopy() {
        return new MutablePoint4(getColoredPoint3f());
    }

    default Object getUserData() {
        return null;
    }

    default long[] getData() {
        return EMPTY_LONGS;
    }

    default long getDataAt(int idx) {
        return 0;
    }

    default float getPointSize() {
        return 0;
    }

    default boolean hasData(long idx) {
        // Slot 0 of the data is the value tested. A zero or absent slot 0 means no match, without
        // calling CommonUtils.matches.
        long dat = getDataAt(0);
        if (dat == 0)
            return false;
        return CommonUtils.matches(idx, dat);
    }

    default FloatVector3 getShape() {
        return ShapeFactory.shapeFor(getIndex());
    }

    default int getIndex() {
        return 0;
    }

    default int getTag() {
        return getIndex();
    }

    default PointFormat getKind() {
        return getFormat();
    }

    default long[] getLongs() {
        return getData();
    }

    default long getLong(int idx) {
        return getDataAt(idx);
    }

    default float getWeight() {
        return getPointSize();
    }

    PointState copyModified();

    PointState copyAdjusted();

    static boolean checkFilters(double x, double y, double z, List<AbstractMapFeature> filterIncl, List<AbstractMapFeature> filterExcl, Options2 options) {
        boolean bl = false;
        // An empty or missing include list rejects every point, whatever the exclude list holds.
        if (CommonUtils.isEmpty(filterIncl))
            return false;

        for (AbstractMapFeature dsc : filterIncl) {
            if (dsc.containsPoint(x, y, z, options)) {
                bl = true;
                break;
            }
        }
        if (!bl)
            return false;
        // A point lying in at least one include feature passes when there are no exclusions.
        // Otherwise any exclude feature containing it rejects it.
        if (CommonUtils.isEmpty(filterExcl))
            return true;

        for (AbstractMapFeature dsc : filterExcl) {
            if (dsc.containsPoint(x, y, z, options))
                return false;
        }
        return true;
    }

    default boolean hasNearby(List<Coordinate> filter, double nearbyLimit) {
        if (CommonUtils.isEmpty(filter))
            return true;

        DoublePoint3 sp = getPoint3d();
        FloatVector3 shp = getShape();

        for (Coordinate coord : filter) {
            DoubleVector3 cw = Distances.project(coord.x(), coord.y(), coord.z(), sp.x, sp.y, sp.z);
            // A coordinate is skipped when it has no projection, lies farther than nearbyLimit,
            // or, when the point has a shape, the projection's dot product with that shape is zero
            // or positive. The first coordinate surviving all three makes the result true.
            if ((cw == null) || (Distances.distance(coord.x(), coord.y(), coord.z(), sp.x, sp.y, sp.z) > nearbyLimit)
                    || (shp != null && Distances.dot(cw, shp) >= 0))
                continue;

            return true;
        }
        return false;
    }

    default boolean passesFilters(List<AbstractMapFeature> filterIncl, List<AbstractMapFeature> filterExcl, Options2 options) {
        // Coordinates are rounded to float precision and widened back to double before the test.
        return checkFilters(getFloatX(), getFloatY(), getFloatZ(), filterIncl, filterExcl, options);
    }

}
