/*
 * Tests the row checks of a station and equipment configuration: code checks on one row, the four
 * coordinate pairs of a line, duplicate equipment codes tracked by CheckRegistry across rows, and
 * the header layout checked by ConfigValidator. Each check takes a group name, a row index and the
 * value under test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jogamp.vecmath.Tuple2i;
import org.jogamp.vecmath.Point2i;
import org.junit.jupiter.api.Test;

/** The row checks of a station/equipment configuration (isExcluded() == true means the row passed). */
class ConfigurationChecksTest {

	@Test
	void blankCodeFailsAndStationNameHasItsOwnCategory() {
		// A code of only spaces counts as blank, just as null does for equipment.
		assertFalse(new MissingCheck("station A", 3, "  ").isExcluded());
		assertTrue(new MissingCheck("station A", 3, "L-17").isExcluded());
		assertFalse(new MissingEquipmentCheck("station A", 4, null).isExcluded());
		// A missing locator is reported under the same category as a missing state.
		assertEquals(Category.LINECHECK_STATE_MISSING, new MissingLocatorCheck("s", 1, "").getGroup());
		StationNameCheck nameCheck = new StationNameCheck("s", 5, "");
		assertEquals(Category.LINECHECK_STATION_NAME, nameCheck.getGroup());
		assertFalse(nameCheck.isExcluded());
		assertEquals(5, nameCheck.getIndex());
	}

	@Test
	void lineNeedsAllFourCoordinatePairs() {
		Tuple2i[] full = { new Point2i(1, 2), new Point2i(3, 4), new Point2i(5, 6), new Point2i(7, 8) };
		assertTrue(new LineCheckResult("line", 1, full).isExcluded());
		// Integer.MIN_VALUE marks an absent coordinate, and one such y fails the whole line.
		Tuple2i[] missingY = { new Point2i(1, 2), new Point2i(3, Integer.MIN_VALUE), new Point2i(5, 6),
				new Point2i(7, 8) };
		assertFalse(new LineCheckResult("line", 1, missingY).isExcluded());
	}

	@Test
	void equipmentCodeUsedTwiceInOneStationGroupFails() {
		CheckRegistry registry = new CheckRegistry("config.csv");
		assertTrue(registry.createCheck(1, "group 1", "EQ-1", null).isExcluded());
		// The same code in another group passes. Only a repeat within group 1 fails, and it
		// carries the registry's file name as its group key.
		assertTrue(registry.createCheck(2, "group 2", "EQ-1", null).isExcluded());
		Item second = registry.createCheck(3, "group 1", "EQ-1", null);
		assertFalse(second.isExcluded());
		assertEquals(Category.EQUIPMENTCHECK_DUPLICATED, second.getGroup());
		assertEquals("config.csv", second.getGroupKey());
	}

	@Test
	void headerMustHoldTheRequiredColumnsInPlace() {
		// NAME, CODE and STATE must come first and in that order. SERIAL is accepted as an extra
		// column, COLOUR is not.
		assertTrue(new ConfigValidator("f", 0, new String[] { "NAME", "CODE", "STATE", "SERIAL" }).isExcluded());
		assertFalse(new ConfigValidator("f", 0, new String[] { "CODE", "NAME", "STATE" }).isExcluded(),
				"required columns out of place");
		assertFalse(new ConfigValidator("f", 0, new String[] { "NAME", "CODE" }).isExcluded(), "STATE missing");
		assertFalse(new ConfigValidator("f", 0, new String[] { "NAME", "CODE", "STATE", "COLOUR" }).isExcluded(),
				"unknown column");
	}
}
