package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ClusterFinderTest {

	@Test
	void groupsTheSetCellsOfALineIntoOneClusterAndDropsStrayCells() {
		// The five set cells on the diagonal touch and form one cluster. The lone cell at row 4,
		// column 6 is dropped.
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
}
