/*
 * The point helper fixes y = 2, z = 3 and alpha 255 so only x and colour vary. The writer is
 * configured, fed points one at a time, and then finish writes the file, which is read back line
 * by line.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Writing points to PTS/XYZ text files: PTS gets the point-count header, a filter drops points. */
class ResultWriterTest {

	@TempDir
	Path dir;

	private static MutableBasePoint point(float x, int r, int g, int b) {
		MutableBasePoint point = new MutableBasePoint();
		point.setPosition(x, 2, 3);
		point.setColorComponents(r, g, b, 255);
		return point;
	}

	@Test
	void writesPtsWithCountHeaderAndSkipsFilteredPoints() throws Exception {
		Path file = dir.resolve("out.pts");
		ResultWriter writer = new ResultWriter(file, OutputFormat.PTS, 1, 0, false, null);
		// Only points with x below 5 are kept, so the x = 9 point is dropped and the header counts
		// 2, not 3.
		writer.setFilter(p -> p.getX() < 5);
		writer.write(point(1, 10, 20, 30));
		writer.write(point(9, 0, 0, 0));
		writer.write(point(2, 40, 50, 60));
		writer.finish();
		List<String> lines = Files.readAllLines(file);
		// Coordinates are written with six decimals and colours as three plain integers, without
		// alpha.
		assertEquals(List.of("2", "1.000000 2.000000 3.000000 10 20 30", "2.000000 2.000000 3.000000 40 50 60"), lines);
		// Only the output file is left in the folder afterwards.
		assertEquals(1, Files.list(dir).count());
	}

	@Test
	void xyzHasNoHeader() throws Exception {
		Path file = dir.resolve("out.xyz");
		ResultWriter writer = new ResultWriter(file, OutputFormat.XYZ, 1, 0, false, null);
		writer.write(point(1, 10, 20, 30));
		writer.finish();
		assertEquals(List.of("1.000000 2.000000 3.000000 10 20 30"), Files.readAllLines(file));
	}
}
