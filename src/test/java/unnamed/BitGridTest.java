/*
 * Checks how BitGrid parses space-separated cell indices, prints them back quoted or plain, and
 * merges another grid into itself with orWith.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BitGridTest {

    @Test
    void parsesAndListsCellIndicesColumnMajor() {
        // With 4 as the second argument, index 1 maps to getCell(1, 0) and index 6 to getCell(2,
        // 1). This matches index = second coordinate × 4 + first coordinate: 1 × 4 + 2 = 6.
        BitGrid grid = BitGrid.parse("1 6", 4);
        assertTrue(grid.getCell(1, 0));
        assertTrue(grid.getCell(2, 1));
        assertFalse(grid.getCell(0, 0));
        assertEquals("'1 6'", grid.toQuotedString());
    }

    @Test
    void orWithAddsTheOtherGridsCells() {
        BitGrid grid = BitGrid.parse("1 6", 4);
        grid.orWith(BitGrid.parse("0 7", 4));
        // The merged grid must list 0, 1, 6 and 7 in ascending order, separated by single spaces.
        assertEquals("0 1 6 7", grid.indexList());
    }

    @Test
    void parsesASingleCellIndex() {
        BitGrid grid = BitGrid.parse("6", 4);
        assertTrue(grid.getCell(2, 1));
        assertEquals("6", grid.indexList());
    }
}
