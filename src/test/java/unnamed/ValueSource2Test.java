/*
 * Writes small files to a temp folder and loads each one with ValueSource2.fromPath. The files
 * are: semicolon-separated text with a byte order mark, quoted fields and a blank line;
 * tab-separated text with a row longer than its header; a workbook with one sheet; and a path that
 * does not exist. In these tests getHeaders, getValues and getColumns all give the header row, and
 * getRows and getRecords give the data rows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The table reader that the record import and the table-value scan read their files with. */
class ValueSource2Test {
    @TempDir
    Path dir;

    @Test
    void readsSeparatedTextWithQuotedFields() throws IOException {
        Path file = dir.resolve("points.csv");
        // The byte order mark must not end up in the first header. The quoted field holds a
        // separator and doubled quotes, which read as a;b "c". The blank line gives no row, and
        // the P2 row has only two cells.
        Files.writeString(file, "\uFEFFname;x;note\nP1;1.5;\"a;b \"\"c\"\"\"\n\nP2;2\n", StandardCharsets.UTF_8);

        ValueSource2 table = ValueSource2.fromPath(file);

        assertEquals(List.of("name", "x", "note"), table.getHeaders());
        assertEquals(2, table.getRows().size(), "blank lines are no rows");
        assertArrayEquals(new String[] {"P1", "1.5", "a;b \"c\""}, table.getRecords()[0]);
        // Column 2 lies past the end of the two-cell P2 row, so it reads as an empty string.
        assertEquals("", table.get(1, 2), "a short row reads empty cells");
        // Here the count equals the header width of 3.
        assertEquals(3, table.getCount());
    }

    @Test
    void tabSeparatedRowWiderThanHeaderRaisesTheCount() throws IOException {
        Path file = dir.resolve("values.txt");
        Files.writeString(file, "name\tvalue\nA\t1\textra\n", StandardCharsets.UTF_8);

        ValueSource2 table = ValueSource2.fromPath(file);

        assertEquals(List.of("name", "value"), table.getValues());
        // The data row has three cells against two headers, so the count rises to 3.
        assertEquals(3, table.getCount(), "a scan rejects a table whose rows outgrow its header");
    }

    @Test
    void readsTheFirstSheetOfAWorkbook() throws IOException {
        Path file = dir.resolve("points.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("code");
            header.createCell(1).setCellValue("z");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue("K7");
            // The numeric cell reads back as the text 12.25.
            row.createCell(1).setCellValue(12.25);
            workbook.write(out);
        }

        ValueSource2 table = ValueSource2.fromPath(file);

        assertEquals(List.of("code", "z"), table.getColumns());
        assertArrayEquals(new String[] {"K7", "12.25"}, table.getRows().get(0));
    }

    @Test
    void missingFileGivesAnEmptyTable() {
        // A path that does not exist gives empty headers and no records, not an exception.
        ValueSource2 table = ValueSource2.fromPath(dir.resolve("none.csv"));
        assertTrue(table.getHeaders().isEmpty());
        assertEquals(0, table.getRecords().length);
    }
}
