/*
 * Reads key: value pairs from column config lines. findValues returns a list and findValuesArray
 * an array, with one entry per line in line order and null where the line lacks the key.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ValueParserTest {

    @Test
    void columnConfigLinesGiveOneValuePerLineAlignedWithNullForMissingKeys() {
        String[] columns = {
            "\tname: Start, width: 80, format: HH:mm:ss",
            "name:End,width:120",
            "format: dd.MM.yyyy"
        };

        // The leading tab, the spaces after commas and colons, and the compact form without spaces
        // all give the bare value.
        assertEquals(Arrays.asList("80", "120", null), ValueParser.findValues(columns, "width"));
        // a value keeps its own colons
        assertArrayEquals(new String[] {"HH:mm:ss", null, "dd.MM.yyyy"}, ValueParser.findValuesArray(columns, "format"));
    }
}
