package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import geom.DoublePoint3;

/** A shown place: holders of the same place are equal, whatever their field of view or spot. */
class LocatedHolderTest {

	@Test
	void equalHoldersAreFoundInAHashSet() {
		Candidate place = new Candidate(Path.of("pano.jpg"), "pano", false);
		Set<LocatedHolder> shown = new HashSet<>();
		shown.add(new LocatedHolder(place, new DoublePoint3(), ImageRequest.PLAIN, 60.0, null));
		assertTrue(shown.contains(new LocatedHolder(place, new DoublePoint3(1, 2, 3), ImageRequest.PLAIN, 90.0, null)));
	}
}
