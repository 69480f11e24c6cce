/*
 * Feeds RecordImporter.parseRecord a 21-column row, an 8-column row and a 2-column row. The test
 * checks which columns become code, position, category and description, and that the short row
 * gives null.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RecordImporterTest {

    @Test
    void tableRowsOfBothLayoutsBecomeRecordsAndOtherRowsAreRefused() throws Exception {
        RecordImporter importer = new RecordImporter();
        String[] wide = new String[21];
        java.util.Arrays.fill(wide, "");
        // The code is trimmed, so " P17 " becomes "P17".
        wide[0] = " P17 ";
        // In the 21-column layout x, y and z are columns 3 to 5, the description is column 16 and
        // the category is column 19.
        wide[3] = "12.5";
        wide[4] = "-3";
        wide[5] = "0.25";
        wide[16] = "north corner";
        wide[19] = "survey";
        DataRecord record = importer.parseRecord(wide);
        assertEquals("P17", record.getCode());
        assertEquals(12.5, record.getPosition().x);
        assertEquals(-3, record.getPosition().y);
        assertEquals(0.25, record.getPosition().z);
        assertEquals("survey", record.getCategory());
        assertEquals("north corner", record.getDescription());

        // In the 8-column layout x, y and z are columns 2 to 4 and the category is column 5.
        DataRecord narrow = importer.parseRecord(new String[] { "A", "map", "1", "2", "3", "pipe", "src", "note" });
        assertEquals(new geom.DoublePoint3(1, 2, 3), narrow.getPosition());
        assertEquals("pipe", narrow.getCategory());

        // A 2-column row matches neither layout and returns null.
        assertNull(importer.parseRecord(new String[] { "too", "short" }));
    }
}
