package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.charset.MalformedInputException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * A table read from a file: a header row of column names, then data rows. Text tables (comma, semicolon or
 * tab separated, with double-quoted fields) and Excel workbooks (.xls, .xlsx; the first sheet) are read.
 */
public class ValueSource2 {
    private final Path source;
    private final List<String> headers;
    private final List<String[]> rows;

    private ValueSource2(Path source, List<String> headers, List<String[]> rows) {
        this.source = source;
        this.headers = headers;
        this.rows = rows;
    }

    /**
     * Reads a table file.
     * @param path the file
     * @return the table; empty when the file cannot be read (the reason is logged)
     */
    public static ValueSource2 fromPath(Path path) {
        // Each inner list is one line of the file, split into its cells.
        List<List<String>> lines;
        try {
            // The format is chosen by file name only; every other name, or none, is read as text.
            String name = path.getFileName() == null ? "" : path.getFileName().toString().toLowerCase(Locale.ROOT);
            lines = name.endsWith(".xls") || name.endsWith(".xlsx") ? readWorkbook(path) : readText(path);
        } catch (IOException | RuntimeException e) {
            Log.logger.error("cannot read table " + path + ": " + e);
            lines = new ArrayList<>();
        }
        // The first line is always the header, even when it is blank.
        List<String> headers = lines.isEmpty() ? new ArrayList<>() : lines.get(0);
        List<String[]> rows = new ArrayList<>();
        // Math.min keeps subList valid for an empty file, where it becomes subList(0, 0).
        for (List<String> line : lines.subList(Math.min(1, lines.size()), lines.size())) {
            // Rows whose cells are all blank are dropped, so the row indices of get count only the
            // kept rows. An empty line splits into [""] and is dropped.
            if (!line.stream().allMatch(String::isBlank)) {
                rows.add(line.toArray(new String[0]));
            }
        }
        return new ValueSource2(path, headers, rows);
    }

    /** @see #fromPath(Path) */
    public static ValueSource2 open(Path path) {
        return fromPath(path);
    }

    private static List<List<String>> readText(Path path) throws IOException {
        List<String> lines;
        try {
            // Read as UTF-8 first.
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        } catch (MalformedInputException e) {
            // On malformed UTF-8 the file is read again as ISO-8859-1, which maps every byte to a
            // character and so cannot fail this way.
            lines = Files.readAllLines(path, StandardCharsets.ISO_8859_1);
        }
        // Removes a leading byte order mark so that it does not become part of the first column
        // name.
        if (!lines.isEmpty() && lines.get(0).startsWith("\uFEFF")) {
            lines.set(0, lines.get(0).substring(1));
        }
        // Only the header decides the separator: tab before semicolon before comma. For example,
        // "a;b,c" splits at ';'.
        char separator = separatorOf(lines.isEmpty() ? "" : lines.get(0));
        List<List<String>> table = new ArrayList<>();
        for (String line : lines) {
            table.add(split(line, separator));
        }
        return table;
    }

    private static char separatorOf(String header) {
        if (header.indexOf('\t') >= 0) {
            return '\t';
        }
        return header.indexOf(';') >= 0 ? ';' : ',';
    }

    /** Splits a line at the separator; double quotes enclose fields, and "" stands for a quote. */
    static List<String> split(String line, char separator) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                // Inside quotes a doubled quote stands for one quote; skip its second half.
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == separator) {
                fields.add(field.toString().trim());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field is always added, so n separators give n + 1 fields and an empty line
        // gives one empty field.
        fields.add(field.toString().trim());
        return fields;
    }

    private static List<List<String>> readWorkbook(Path path) throws IOException {
        List<List<String>> table = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        try (InputStream in = Files.newInputStream(path); Workbook workbook = WorkbookFactory.create(in)) {
            if (workbook.getNumberOfSheets() == 0) {
                return table;
            }
            Sheet sheet = workbook.getSheetAt(0);
            // The sheet's iterator yields only rows that exist in the file, so wholly empty rows
            // between them leave no line.
            for (Row row : sheet) {
                List<String> line = new ArrayList<>();
                // getLastCellNum is one past the last cell, or -1 for a row without cells;
                // Math.max turns that into no cells.
                for (int c = 0; c < Math.max(0, row.getLastCellNum()); c++) {
                    Cell cell = row.getCell(c);
                    // Missing cells become "" so that the columns stay aligned. DataFormatter
                    // gives the text as formatted in the sheet; without an evaluator a formula
                    // cell yields its formula text.
                    line.add(cell == null ? "" : formatter.formatCellValue(cell).trim());
                }
                table.add(line);
            }
        }
        return table;
    }

    /** @return the file the table was read from */
    public Path getSource() {
        return source;
    }

    /** @return the column names (the header row) */
    public List<String> getHeaders() {
        // A read-only view of the list, not a copy.
        return Collections.unmodifiableList(headers);
    }

    /** @see #getHeaders() */
    public List<String> getColumns() {
        return getHeaders();
    }

    /** @see #getHeaders() */
    public List<String> getValues() {
        return getHeaders();
    }

    /** @return the data rows */
    public List<String[]> getRows() {
        return Collections.unmodifiableList(rows);
    }

    /** @return the data rows, as an array */
    public String[][] getRecords() {
        // A new outer array, but the row arrays in it are the table's own, so changing a cell
        // changes the table.
        return rows.toArray(new String[0][]);
    }

    /** @return the number of columns: that of the widest row, header included */
    public int getCount() {
        // Example: a 3-name header and a row of 5 cells give 5.
        int count = headers.size();
        for (String[] row : rows) {
            count = Math.max(count, row.length);
        }
        return count;
    }

    /**
     * @param row data row index
     * @param column column index
     * @return the cell text, empty when the row is shorter
     */
    public String get(int row, int column) {
        // A row index out of range, or a negative column, throws. Only a column past the row's end
        // gives "".
        String[] cells = rows.get(row);
        return column < cells.length ? cells[column] : "";
    }
}
