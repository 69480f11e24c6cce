/*
 * Tests CheckReportWriter, which groups check results by category and appends a plain-text report
 * of the failing ones. Four results are added across two categories. Pass state is asked per
 * category, and the report is written twice into a reports folder that the test never creates.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Collecting check results by category and appending the plain-text report. */
class CheckReportWriterTest {

	@Test
	void reportListsTheFailuresOfEachCategoryWithTheirRows(@TempDir Path dir) throws Exception {
		CheckReportWriter writer = new CheckReportWriter();
		writer.addResult(new MissingCheck("station A", 3, ""));
		writer.addResult(new MissingCheck("station A", 7, ""));
		writer.addResult(new MissingCheck("station B", 9, "L-1"));
		writer.addResult(new StationNameCheck("station C", 2, "C"));
		assertFalse(CheckReportWriter.allPassed(writer.resultsFor(Category.LINECHECK_STATE_MISSING)));
		assertTrue(CheckReportWriter.allPassed(writer.resultsFor(Category.LINECHECK_STATION_NAME)));

		Path report = dir.resolve("reports/check.txt");
		writer.writeReport(report, new Date(), 4);
		writer.writeReport(report, new Date(), 4);
		String text = Files.readString(report);
		assertTrue(text.contains(Category.LINECHECK_STATE_MISSING.getLabel()), text);
		assertTrue(text.contains(Formats.formatCount(2)), text);
		assertTrue(text.contains("station A") && text.contains(Formats.formatIndices(List.of(3, 7))), text);
		assertFalse(text.contains("station B") || text.contains(Category.LINECHECK_STATION_NAME.getLabel()), text);
		// Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
		// number of times the label occurs: two writes give two.
		assertEquals(2, text.split(Category.LINECHECK_STATE_MISSING.getLabel(), -1).length - 1, "appended twice");
	}
}
