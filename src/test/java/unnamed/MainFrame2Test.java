package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The small test window: its first button shows and hides the dialog, the search button sends the typed text to it. */
class MainFrame2Test {

	@Test
	void buttonTogglesTheDialogAndSearchSendsTheText() throws Exception {
		// Swing components are built and clicked on the event dispatch thread. invokeAndWait
		// rethrows a failed assertion wrapped in an InvocationTargetException, so the test still
		// fails.
		SwingUtilities.invokeAndWait(() -> {
			MainFrame2 frame = new MainFrame2();
			// The buttons are picked by position: component 0 is the toggle and component 2 is the
			// search button. Reordering the content pane breaks both lookups.
			JButton toggle = (JButton) frame.getContentPane().getComponent(0);
			toggle.doClick();
			assertTrue(frame.dialog.isVisible());
			frame.textField.setText("valve 12");
			((JButton) frame.getContentPane().getComponent(2)).doClick();
			assertEquals("valve 12", frame.dialog.getMessage());
			toggle.doClick();
			assertFalse(frame.dialog.isVisible());
			frame.dialog.dispose();
			frame.dispose();
		});
	}
}
