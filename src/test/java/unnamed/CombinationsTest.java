/*
 * Tests that Combinations(8, 5) enumerates all 56 five-element subsets of 1 to 8 by index, each
 * exactly once.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CombinationsTest {

    @Test
    void enumeratesEveryFiveOfEightCombinationOnce() {
        Combinations c = new Combinations(8, 5);
        assertEquals(56, c.getTotal());
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < c.getTotal(); i++) {
            // Only a clone is sorted, so the array that getCombination returned is left as it was.
            int[] tuple = c.getCombination(i).clone();
            assertEquals(5, tuple.length);
            Arrays.sort(tuple);
            for (int j = 0; j < tuple.length; j++) {
                assertTrue(tuple[j] >= 1 && tuple[j] <= 8, "elements are 1..n");
                // Once sorted, a tuple is strictly increasing exactly when no element repeats, and
                // its text then serves as a set key.
                assertTrue(j == 0 || tuple[j] > tuple[j - 1], "no repeated element");
            }
            seen.add(Arrays.toString(tuple));
        }
        assertEquals(56, seen.size());
    }
}
