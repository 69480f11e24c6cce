/*
 * Drives the first button and first checkbox of ColorScalePanel's colour section by clicking them,
 * then reads the shared theme back. The theme is an app-wide instance, so each test instance saves
 * its starting colours and puts them back after the test.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The colour settings: swapping and linking the primary and secondary colours writes them to the theme the 3D view follows. */
class ColorScalePanelTest {

	private final Theme theme = SystemInfo.getInstance().getTheme();
	private final Color primary = theme.getPrimaryColor(), secondary = theme.getSecondaryColor();

	@AfterEach
	void restore() {
		theme.setColors(primary, secondary);
	}

	/**
	 * Looks only at direct children and returns the first of the type, or null.
	 */
	private static <T extends Component> T first(Container parent, Class<T> type) {
		for (Component child : parent.getComponents())
			if (type.isInstance(child))
				return type.cast(child);
		return null;
	}

	@Test
	void swapAndLinkWriteTheColoursToTheTheme() {
		theme.setColors(Color.RED, Color.BLUE);
		List<Theme> told = new ArrayList<>();
		theme.addListener(told::add);
		ColorScalePanel panel = new ColorScalePanel(new AppContext5(new App(), null));
		Container colors = (Container) panel.getComponent(0);
		JCheckBox link = first(colors, JCheckBox.class);
		assertTrue(link.isSelected());

		// The swap exchanges red and blue and notifies the theme's listeners.
		first(colors, JButton.class).doClick();
		assertEquals(Color.BLUE, theme.getPrimaryColor());
		assertEquals(Color.RED, theme.getSecondaryColor());
		assertFalse(told.isEmpty());

		((AbstractButton) link).doClick();
		assertEquals(Color.BLUE, theme.getSecondaryColor());
	}
}
