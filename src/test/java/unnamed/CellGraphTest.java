/*
 * Checks CellGraph on a 10-by-10 and a 10-by-4 grid. Connected cells must form clusters, and each
 * straight cluster must become one segment. Cells at the last index of the longer side must be
 * kept, and saveImage must draw the segments in red.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import geom.IntPoint;
import geom.Point2;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CellGraphTest {

	@Test
	void turnsConnectedCellsIntoStraightSegments() {
		CellGraph graph = new CellGraph(10, 10);
		// Seven cells along (2, 0)..(2, 6), then five along (4, 8)..(8, 8): two separate straight
		// runs.
		for (int column = 0; column < 7; column++) {
			graph.connectCell(2, column);
		}
		for (int row = 4; row < 9; row++) {
			graph.connectCell(row, 8);
		}

		// extractSegments is called with 30.0 and must give exactly one segment per run.
		assertEquals(2, graph.findClusters().size());
		List<Segment2> segments = graph.extractSegments(30.0);
		assertEquals(2, segments.size());
		for (Segment2 segment : segments) {
			Point2 start = segment.getStart();
			Point2 end = segment.getEnd();
			// A segment with equal x at both ends is the first run: x stays 2, and its length is
			// 6, from the cell at 0 to the one at 6. The other run spans 4 along x, from 4 to 8,
			// at y 8.
			if (Math.abs(start.x - end.x) < 1e-9) {
				assertEquals(2.0, start.x, 1e-9);
				assertEquals(6.0, Math.abs(end.y - start.y), 1e-9);
			} else {
				assertEquals(8.0, start.y, 1e-9);
				assertEquals(4.0, Math.abs(end.x - start.x), 1e-9);
			}
		}
	}

	@Test
	void cellsOfAWideGraphReachItsLastColumn() {
		// The graph is 10 by 4, and the cells use second coordinates 8 and 9. This checks that the
		// second coordinate can reach 9, the last index below 10, rather than being held under 4.
		CellGraph graph = new CellGraph(10, 4);
		graph.connectCell(1, 8);
		graph.connectCell(1, 9);

		assertEquals(List.of(List.of(new IntPoint(1, 8), new IntPoint(1, 9))), graph.findClusters());
	}

	@Test
	void savedImageShowsTheSegmentsInRed(@TempDir Path dir) throws Exception {
		CellGraph graph = new CellGraph(10, 10);
		for (int column = 0; column < 7; column++) {
			graph.connectCell(2, column);
		}
		File file = dir.resolve("cells").toFile();
		// The file has no extension; ImageIO.read below finds the format from the file's contents.
		graph.saveImage(file.getPath(), graph.extractSegments(30.0), true);

		// The pixel must be clearly red, with its red channel exceeding green by more than 30.
		Color pixel = new Color(ImageIO.read(file).getRGB(3, 2));
		assertTrue(pixel.getRed() > pixel.getGreen() + 30, pixel.toString());
	}
}
