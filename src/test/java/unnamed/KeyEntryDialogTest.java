/*
 * Builds three licence-key dialogs on the event thread and drives each one down a single path. The
 * first is given a typed key and OK, the second switches its mode combo to server query before OK,
 * and the third fires window-closing at its own listeners. Each dialog's result code and entered
 * key are read back after its action.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Licence-key dialog: OK returns the typed key; with "query server" the fields are disabled; closing cancels. */
class KeyEntryDialogTest {

	/**
	 * Finds the mode combo by its first entry being ENTER_KEY, searching nested containers depth
	 * first, and returns null if there is none.
	 */
	private static JComboBox<?> modeBox(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JComboBox && ((JComboBox<?>) child).getItemAt(0) == KeyMode.ENTER_KEY)
				return (JComboBox<?>) child;
			// On a hit inside a nested container the recursive search runs twice, once to test and
			// once to return the combo.
			if (child instanceof Container && modeBox((Container) child) != null)
				return modeBox((Container) child);
		}
		return null;
	}

	@Test
	void okReturnsTypedKeyAndServerModeOrCloseGivesNone() throws Exception {
		// All Swing work and all assertions run inside invokeAndWait, so a failed assertion comes
		// back wrapped from that call and fails the test.
		SwingUtilities.invokeAndWait(() -> {
			KeyEntryDialog dialog = new KeyEntryDialog(null);
			assertFalse(dialog.confirmButton.isEnabled());
			dialog.keyField.setText("AB12-CD34");
			assertTrue(dialog.confirmButton.isEnabled());
			dialog.confirmButton.doClick();
			assertEquals(0, dialog.getResult());
			assertEquals("AB12-CD34", dialog.getEnteredKey());
			dialog.dispose();

			KeyEntryDialog server = new KeyEntryDialog(null);
			server.keyField.setText("ignored");
			modeBox(server.getContentPane()).setSelectedItem(KeyMode.QUERY_SERVER);
			assertFalse(server.keyField.getParent().isVisible());
			// In server mode the button is enabled by hand, so the click tests what OK returns
			// there and not when the button becomes enabled.
			server.confirmButton.setEnabled(true);
			server.confirmButton.doClick();
			assertEquals(0, server.getResult());
			assertEquals("", server.getEnteredKey());
			server.dispose();

			KeyEntryDialog closed = new KeyEntryDialog(null);
			closed.keyField.setText("AB12-CD34");
			for (java.awt.event.WindowListener l : closed.getWindowListeners())
				l.windowClosing(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
			// Closing gives result 2 and an empty key even though a key was typed.
			assertEquals(2, closed.getResult());
			assertEquals("", closed.getEnteredKey());
			closed.dispose();
		});
	}
}
