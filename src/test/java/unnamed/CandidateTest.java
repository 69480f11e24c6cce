package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import geom.DoublePoint3;

/** A candidate's place kept in its description file, as a scan made for its image reads it. */
class CandidateTest {

	@Test
	void aMovedCandidateIsSavedWhereItWasMovedAndItsScanStandsThere(@TempDir Path folder) {
		Path image = folder.resolve("hall.jpg");
		Candidate candidate = new Candidate(image);
		candidate.postInit();
		candidate.setPosition(new DoublePoint3(1, 2, 3));
		assertTrue(candidate.save(false));

		// A new Candidate and a scan built from the same image path both read the saved position
		// back.
		assertEquals(new DoublePoint3(1, 2, 3), new Candidate(image).getPosition());
		assertEquals(new DoublePoint3(1, 2, 3), ScanItem.createWithIndex(image.toString(), 0).getPosition());
	}
}
