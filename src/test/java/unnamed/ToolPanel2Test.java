/*
 * Checks that a ToolPanel2 shows three split-button groups, that clicking the second group's main
 * button makes a LineTool the current palette tool, and that after the context updates every group
 * is disabled.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ToolPanel2Test {

	@Test
	void picksToolsAndDisablesThePaletteWhileTheContextIsBusy() {
		final AppContext5 context = new AppContext5(null, null);
		final ToolPanel2 panel = new ToolPanel2(context, 0);
		final List<SplitButton> groups = Arrays.stream(panel.getComponents())
				.filter(SplitButton.class::isInstance).map(SplitButton.class::cast).toList();
		assertEquals(3, groups.size());

		groups.get(1).getMainButton().doClick();
		// PaletteTool.getCurrent is static, so the chosen tool is visible outside the panel.
		assertInstanceOf(LineTool.class, PaletteTool.getCurrent());

		context.update();
		for (Component group : groups) {
			assertFalse(group.isEnabled());
		}
	}
}
