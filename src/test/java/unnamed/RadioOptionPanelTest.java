package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class RadioOptionPanelTest {

	/**
	 * Reads a private static field; the receiver is null because the field is static.
	 */
	private static Object staticField(String name) throws Exception {
		Field field = RadioOptionPanel.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	void aButtonLoadedFromTheSettingsSetsTheEditorsCreateMode() throws Exception {
		AppContext3 editor = new AppContext3();
		AppContext5 controller = new AppContext5(null, null);
		// one line: key, label, icon, tooltip, create mode 7 (the line's fields are split apart one a character)
		// (the panel's string table is unset here: its settings key is read from it as it stands)
		editor.getSettings().put(((String[]) staticField("strings"))[59], List.of("kSbl7"));
		RadioOptionPanel panel = new RadioOptionPanel(controller, 0);
		// the split button preview, which the panel makes from a line of mode 3202 (its items need the unset strings)
		Field preview = RadioOptionPanel.class.getDeclaredField("splitButton");
		preview.setAccessible(true);
		// The field is static (set with a null receiver), so this preview stays in place for later
		// tests in the same run.
		preview.set(null, new SplitButton(List.of(new ButtonFactory(new MenuText("icon"), new Messages("icon"), "", "",
				16, EditMode.ENABLED, Boolean.TRUE, JButton.class, null, null, null)), new Dimension(24, 24)));

		JRadioButton button = (JRadioButton) panel.getComponent(0);
		button.setActionCommand("S"); // its text, unset here
		// doClick fires the button's action, which sets the editor's tool to the line's mode, 7.
		button.doClick();
		assertEquals(7, editor.getCurrentTool());
	}

	@Test
	void theModeOfTheSelectedKindIsNotSetAgain() {
		AppContext3 editor = new AppContext3();
		RadioOptionPanel panel = new RadioOptionPanel(new AppContext5(null, null), 0);

		// Moving from -1 to 3204 is a change and returns true. Asking for 3204 again returns false
		// and the tool stays 3204.
		assertTrue(panel.applyOption(-1, 3204, "a"));
		assertFalse(panel.applyOption(3204, 3204, "b"));
		assertEquals(3204, editor.getCurrentTool());
	}
}
