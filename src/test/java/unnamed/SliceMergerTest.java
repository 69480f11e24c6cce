/*
 * Checks that SliceMerger.combine merges a flat square on z = 0 and a wall in the x = 0 plane into
 * the segment where the two planes cross. It gives null when one disc has no points.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import geom.FloatPoint3;

/** Two picked plane discs merge into one disc along the line where their planes meet, spanning both. */
class SliceMergerTest {

    /**
     * Builds a Disc with no context from the given corners, in order.
     */
    private static Disc disc(FloatPoint3... corners) {
        Disc disc = new Disc((AppContext3) null, null);
        disc.setPoints(List.of(corners));
        return disc;
    }

    @Test
    void twoCrossingDiscsMergeAlongTheirCommonLine() {
        Disc floor = disc(new FloatPoint3(-1, -1, 0), new FloatPoint3(1, -1, 0), new FloatPoint3(1, 1, 0),
                new FloatPoint3(-1, 1, 0));
        Disc wall = disc(new FloatPoint3(0, -2, -1), new FloatPoint3(0, 2, -1), new FloatPoint3(0, 2, 1),
                new FloatPoint3(0, -2, 1));

        Disc merged = SliceMerger.combine(floor, wall);
        // The planes meet on the y axis. The merged points run from y = -2 to 2, the wall's reach,
        // so the segment spans both discs.
        assertEquals(List.of(new FloatPoint3(0, -2, 0), new FloatPoint3(0, 2, 0)), merged.getPoints(false));
        assertNull(SliceMerger.combine(floor, new Disc((AppContext3) null, null)));
    }
}
