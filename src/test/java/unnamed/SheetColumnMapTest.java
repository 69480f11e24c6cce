/*
 * Checks that SheetColumnMap finds an index by a normalised name. A bullet prefix, doubled spaces,
 * letter case and surrounding blanks are ignored.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class SheetColumnMapTest {

    @Test
    void findsRowsByNormalisedName() throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            XSSFSheet sheet = wb.createSheet("values");
            SheetColumnMap map = new SheetColumnMap(sheet, 0, 1, 2, "values");
            map.addNormalizedIndex("\u2022Wall  Height", 4);
            assertEquals(4, map.indexOfNormalized("wall height"));
            assertEquals(4, map.indexOfNormalized(" WALL HEIGHT "));
            // A name with no stored index gives -1.
            assertEquals(-1, map.indexOfNormalized("floor"));
        }
    }
}
