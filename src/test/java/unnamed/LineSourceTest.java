/*
 * Writes small PTS and XYZ files into a temporary folder and reads them back through LineSource.
 * It checks the line count, sampling by step, iterating by step and colour decoding. The two step
 * modes start at different offsets: with step 2, sample yields the 2nd and 4th points while
 * iterator2 yields the 1st, 3rd and 5th.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading point records from a PTS text file: the header skipped, every n-th line kept. */
class LineSourceTest {

	@TempDir
	File dir;

	@Test
	void samplesAndIteratesEveryNthPointAfterTheHeader() throws Exception {
		File file = new File(dir, "cloud.pts");
		// The leading "5" is the PTS header; getLineCount reports the five point lines after it.
		Files.writeString(file.toPath(), "5\n1 0 0 0 10 20 30\n2 0 0 0 10 20 30\n3 0 0 0 10 20 30\n4 0 0 0 10 20 30\n5 0 0 0 10 20 30\n");
		LineSource source = new LineSource(OutputFormat.PTS, file);
		assertEquals(5, source.getLineCount());
		List<Double> sampled = source.sample(2, false).map(PointState::getX).collect(Collectors.toList());
		assertEquals(List.of(2.0, 4.0), sampled);

		List<Double> iterated = new ArrayList<>();
		Iterator<PointState> it = source.iterator2(2);
		while (it.hasNext()) {
			PointState point = it.next();
			iterated.add(point.getX());
			// Each line ends in 10 20 30, which decode into the packed colour, so GREEN reads back
			// 20.
			assertEquals(20, ColorChannel.GREEN.get(point.getColor()));
		}
		assertEquals(List.of(1.0, 3.0, 5.0), iterated);

		// A missing file already fails in the constructor with IOException, before any read.
		assertThrows(IOException.class, () -> new LineSource(OutputFormat.XYZ, new File(dir, "missing.xyz")));
	}

	@Test
	void aPointWithColourIsReadOpaque() throws Exception {
		File file = new File(dir, "cloud.xyz");
		Files.writeString(file.toPath(), "1 2 3 10 20 30\n4 5 6 10 20 30\n7 8 9 10 20 30\n");
		PointState point = new LineSource(OutputFormat.XYZ, file).sample(1, false).findFirst().orElseThrow();
		assertEquals(List.of(1.0, 2.0, 3.0), List.of(point.getX(), point.getY(), point.getZ()));
		// 0xff0a141e packs alpha 0xff with red 10 (0x0a), green 20 (0x14) and blue 30 (0x1e), so
		// the colour columns become an opaque ARGB value.
		assertEquals(0xff0a141e, point.getColor());
	}
}
