package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.jogamp.vecmath.Point3d;
import org.junit.jupiter.api.Test;

/** The distance map of points near a flat shape (DistanceGrid's job). */
class DistanceGridTest {

    /** The unit square in the plane z = 0 (the plane's frame is the world's); TilePagerTest packs its grids too. */
    static final class UnitSquare implements GeoShapeContract {
        /**
         * Corner coordinates in order: getLevel reads X and getMaxLevel reads Y.
         */
        private static final float[] X = { 0, 1, 1, 0 };
        private static final float[] Y = { 0, 0, 1, 1 };

        @Override public Transform getHeader() { return new Transform(); }
        @Override public BoundingBox2 getIndexTable() { return new BoundingBox2(new Point3d(0, 0, 0), new Point3d(1, 1, 0)); }
        @Override public boolean isValid() { return true; }
        @Override public boolean isReady() { return true; }
        @Override public boolean contains(double x, double y) { return containsPoint(x, y); }
        @Override public double distance(double x, double y) { return computeDistance(x, y); }
        @Override public int getCount() { return 4; }
        @Override public float getLevel(int n) { return X[n]; }
        @Override public float getMaxLevel(int n) { return Y[n]; }
        @Override public float getSum(int n) { return 0; }
        @Override public float getAverage(int n) { return 0; }
        @Override public float getVariance(int n) { return 0; }
        @Override public float getMinimum() { return 0; }
        @Override public float getMaximum() { return 0; }
        @Override public float getMedian() { return 0; }
        @Override public float getStdDev() { return 0; }
        @Override public List<Integer> getRanks() { return List.of(0, 1, 2, 3); }
    }

    private static PointState point(double x, double y, double z) {
        MutableBasePoint point = new MutableBasePoint();
        point.setPosition((float) x, (float) y, (float) z);
        return point;
    }

    @Test
    void cellsHoldTheDistanceOfTheNearestPointOfTheShape() {
        // above the square: the point right below it; beside it: the nearest point of its edge
        DistanceGrid grid = new DistanceGrid(List.of(point(0.25, 0.5, 0.4), point(0.5, -0.2, 0)), new UnitSquare(), null,
                Double.POSITIVE_INFINITY, 0.25f);

        // A cell size of 0.25 over the unit square gives 4 cells across, and a cell's index is row
        // * 4 + column.
        assertEquals(4, grid.getWidth());
        // Point (0.25, 0.5, 0.4) falls in column 1, row 2, and the nearest point of the square is
        // right below it, 0.4 away.
        assertEquals(0.4f, grid.valueAt(2 * 4 + 1), 1e-5f);
        // Point (0.5, -0.2, 0) lies beside the edge y = 0. Its nearest edge point (0.5, 0) is 0.2
        // away, in row 0, column 2.
        assertEquals(0.2f, grid.valueAt(0 * 4 + 2), 1e-5f);
        // No point reaches the far corner cell, so it keeps positive infinity.
        assertEquals(Float.POSITIVE_INFINITY, grid.valueAt(3 * 4 + 3));
    }

    @Test
    void aCellKeepsItsNearerPointWhateverComesFirst() {
        // two points above the same cell, the farther one first
        DistanceGrid grid = new DistanceGrid(List.of(point(0.25, 0.5, 3), point(0.25, 0.5, 2)), new UnitSquare(), null,
                Double.POSITIVE_INFINITY, 0.25f);

        // The later, nearer point replaces the distance 3, so a cell keeps the minimum in either
        // order.
        assertEquals(2f, grid.valueAt(2 * 4 + 1), 1e-5f);
    }
}
