/*
 * Checks ClusterFinder.findClusters on int grids in which 1 marks a set cell and each point comes
 * back as (column, row).
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClusterFinderTest {

	@Test
	void groupsTheSetCellsOfALineIntoOneClusterAndDropsStrayCells() {
		// The five cells on the anti-diagonal touch only at corners yet must count as one cluster;
		// the lone cell at row 4, column 6 touches none and must not appear.
		int[][] grid = {
				{ 0, 0, 0, 0, 1, 0, 0, 0 },
				{ 0, 0, 0, 1, 0, 0, 0, 0 },
				{ 0, 0, 1, 0, 0, 0, 0, 0 },
				{ 0, 1, 0, 0, 0, 0, 0, 0 },
				{ 1, 0, 0, 0, 0, 0, 1, 0 } };

		List<List<java.awt.Point>> clusters = ClusterFinder.findClusters(grid);

		assertEquals(1, clusters.size());
		assertEquals(5, clusters.get(0).size());
	}

	@Test
	void findsTheLongLineWhenTheFarthestPairLiesOffIt() {
		// A 200-cell run along row 0 with a ten-cell diagonal tail from (200, 1) to (209, 10). The
		// farthest pair of cells, (0, 0) and (209, 10), does not lie on the row.
		int[][] grid = new int[11][210];
		List<java.awt.Point> row = new java.util.ArrayList<>();
		for (int x = 0; x < 200; x++) {
			grid[0][x] = 1;
			row.add(new java.awt.Point(x, 0));
		}
		for (int x = 200; x < 210; x++)
			grid[x - 199][x] = 1; // a diagonal tail off the row's end

		List<List<java.awt.Point>> clusters = ClusterFinder.findClusters(grid);

		// The first cluster must still contain every cell of the row.
		assertTrue(clusters.get(0).containsAll(row));
	}
}
