/*
 * Checks that ResetAction restarts the shared swatch, so the next name asked for after a reset
 * gets the colour the very first name got.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ResetActionTest {

	@Test
	void resetGivesTheNextNameThePalettesFirstColourAgain() {
		Color first = MainFrame3.swatch.colorFor("hull");
		MainFrame3.swatch.colorFor("deck");
		new ResetAction(null, null, null, null).actionPerformed(null);
		assertEquals(first, MainFrame3.swatch.colorFor("deck"));
	}
}
