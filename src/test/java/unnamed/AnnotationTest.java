/*
 * Checks that copyFrom gives the copy its own pick state. Resetting the copy must leave the
 * source's scene vertex 7 in place, and the source's detail must still be readable through
 * getSource.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AnnotationTest {

	@Test
	void aCopyKeepsItsOwnPickState() {
		Annotation picked = new Annotation(null);
		picked.pickState.setSceneVertex(7);
		picked.pickState.setDetail("detail");
		Annotation copy = new Annotation(null);
		copy.copyFrom(picked);

		copy.reset();

		assertEquals(7, picked.pickState.getSceneVertex());
		assertEquals("detail", picked.getSource());
	}
}
