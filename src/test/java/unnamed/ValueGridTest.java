package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import geom.GridPoint;

/** Job: resample scanner line data (directions and values per line) into an angular grid and sample it (ValueGrid). */
class ValueGridTest {
	@Test
	void resamplesLinesIntoAGridAndInterpolatesBetweenCells() {
		// Each line has 8 samples. The value is 10 times the line index, and the direction runs
		// from 315 down to 0 in steps of 45.
		int period = 8, lines = 5;
		int[] values = new int[lines * period];
		int[] directions = new int[lines * period];
		for (int r = 0; r < lines; r++) {
			for (int c = 0; c < period; c++) {
				values[r * period + c] = 10 * r;
				directions[r * period + c] = (7 - c) * 45;
			}
		}
		ValueGrid grid = new ValueGrid(2, period, 4, lines, 360, 100, values, directions, 2, 1.0);

		// column 1 is angle 2, grid row 1 is line 2: the next line up (3) scaled back to line 2
		assertEquals(new GridPoint(225, 20, 0), grid.getCells()[1][1]);
		// halfway between columns 1 and 2, halfway between the two rows
		assertEquals(new GridPoint(180, 10, 0), grid.sampleAt(1, 3));
	}
}
