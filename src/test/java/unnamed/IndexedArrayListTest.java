/*
 * Checks that setIndex clamps an index one past the end, 3 in a three-element list, down to the
 * last index, 2.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class IndexedArrayListTest {

    @Test
    void anIndexPastTheLastElementIsClampedToTheLastElement() {
        IndexedArrayList<String> list = new IndexedArrayList<>(List.of("a", "b", "c"), 0);
        list.setIndex(3);
        assertEquals(2, list.getIndex());
        assertEquals("c", list.get(list.getIndex()));
    }
}
