package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class Histogram2Test {

    // a tile holding the given number of points
    private static Sample sample(int points, double weight) {
        // getLevel is overridden, so the tile reports the point count that the histogram bins.
        CachedShape tile = new CachedShape(new BoundingBox2()) {
            @Override
            public int getLevel() {
                return points;
            }
        };
        return new Sample(tile, weight);
    }

    @Test
    void binsWeightedTilesAndSelectsTheBinThatHoldsTheCutoff() {
        Histogram2 h = new Histogram2(4, List.of(), 1.0);
        // Weights 0.1, 0.3, 0.6 and 0.9 fall in bins 0 to 3 of four. The 99-point tile has weight
        // 0 and is left out.
        h.load(List.of(sample(10, 0.1), sample(20, 0.3), sample(30, 0.6), sample(40, 0.9), sample(99, 0.0)));
        assertArrayEquals(new long[] { 10, 20, 30, 40 }, h.getBins());
        assertArrayEquals(new long[] { 1, 1, 1, 1 }, h.getCounts());
        assertEquals(100, h.getTotal()); // the zero-weight tile is left out
        assertEquals(4, h.getCount());

        h.select(60); // the top bin (40) does not reach 60: the selection starts above bin 2
        // A fraction of 0.75 is bin 3 of 4. The cumulative values count only the bins from the
        // selected one upward: 40 points in one tile.
        assertEquals(3, h.getSelectedBin());
        assertEquals(0.75f, h.getSelectedFraction());
        assertEquals(40, h.getCumulative());
        assertEquals(1, h.getCumulativeCount());

        h.select(1000); // more than all: everything is selected
        assertEquals(0, h.getSelectedBin());
        assertEquals(100, h.getCumulative());
        assertEquals(4, h.getCumulativeCount());
    }
}
