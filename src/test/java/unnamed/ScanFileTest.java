package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

/** Job: build the output name of a batch row from the file name and a padded scan index, cut at a separator (ScanFile). */
class ScanFileTest {
	@Test
	void namesFromFileAndPaddedIndexCutAtTheSeparator() {
		ScanFile row = new ScanFile(new RowTableModel(), new File("site-north.ptx"), "", "", 8, false);
		// The index 7 is padded to three digits; a separator index of 0 keeps the whole file name.
		assertEquals("site-north_007", row.buildName(7, true, false, false, true, 0, ""));
		// With "-", -1 keeps the part after the separator, while 1 keeps the first part and drops
		// the padded index.
		assertEquals("north_007", row.buildName(7, true, false, false, true, -1, "-"));
		assertEquals("site", row.buildName(7, true, false, false, true, 1, "-"));
	}
}
