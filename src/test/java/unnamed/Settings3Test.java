/*
 * Checks Settings3 as an ordered key store. Keys keep their first insertion place, values may
 * carry a note, a copy takes both values and notes, and clearing values keeps the keys. The typed
 * getters parse stored text or convert stored numbers. They fall back to the given default for a
 * missing key or for text they can't parse.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Settings3Test {

    @Test
    void keepsInsertionOrderNotesAndCopiesThemTogether() {
        Settings3 settings = new Settings3();
        settings.put("zoom", 2);
        settings.putWithNote("unit", "mm", "length unit");
        settings.put("alpha", 0.5);
        settings.put("zoom", 3); // a new value keeps the key's place

        assertArrayEquals(new Object[] {"zoom", "unit", "alpha"}, settings.keys());
        assertEquals("alpha", settings.keyAt(2));
        // keyAt past the last index returns null rather than throwing.
        assertNull(settings.keyAt(3));

        Settings3 copy = new Settings3(settings);
        assertEquals(3, copy.get("zoom"));
        assertEquals("length unit", copy.getNote("unit"));

        // clearValues empties the values and notes of the copy only, and its keys remain.
        copy.clearValues();
        assertTrue(copy.containsKey("unit"));
        assertNull(copy.get("unit"));
        assertNull(copy.getNote("unit"));
        assertEquals("mm", settings.get("unit"), "the copy is independent");
    }

    @Test
    void typedGettersParseTextAndFallBackOnBadOrMissingValues() {
        Settings3 settings = new Settings3();
        settings.put("count", "12");
        // getDouble reads the comma decimal as 2.5 below.
        settings.put("ratio", "2,5");
        settings.put("half", "7.5");
        settings.put("on", "true");
        settings.put("size", 4.75);

        assertEquals(12, settings.getInt("count", -1));
        assertEquals(2.5, settings.getDouble("ratio", -1), 1e-9);
        assertEquals(-1, settings.getInt("half", -1), "a fraction is no int");
        assertEquals(7L, settings.getLong("missing", 7L));
        assertEquals(-1f, settings.getFloat("on", -1f), "text that is no number");
        assertTrue(settings.getBoolean("on", false));
        assertFalse(settings.getBoolean("missing", false));
        // getInt turns the stored double 4.75 into 4 by truncation. getString refuses the
        // non-string value and gives the fallback.
        assertEquals(4, settings.getInt("size", -1));
        assertEquals("fallback", settings.getString("size", "fallback"), "a number is no string");
    }
}
