/*
 * Checks that Cache.lookup reads "size" from the non-public class that List.of returns, giving 2.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CacheTest {

    @Test
    void aValueIsReadOfAnObjectWhoseClassIsNotPublic() {
        assertEquals(2, Cache.lookup("size", List.of("a", "b")));
    }
}
