/*
 * Builds the dialog on the event thread and finds its text areas, scroll pane and buttons by
 * collecting each type in tree order. It checks the message and details texts, and that the second
 * button toggles the details pane while switching the minimum size between the expanded and
 * collapsed constants. It then checks that the first button hides the dialog.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Message dialog whose details area is shown and hidden by a toggle button; Close hides the dialog. */
class DetailsMessageDialogTest {

	/**
	 * Depth first in child order, appending to and returning the given list, so index 0 is the
	 * first match in layout order.
	 */
	private static <T> List<T> all(Container c, Class<T> type, List<T> out) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				out.add(type.cast(child));
			if (child instanceof Container)
				all((Container) child, type, out);
		}
		return out;
	}

	@Test
	void togglesDetailsAndCloses() throws Exception {
		// Everything runs inside invokeAndWait so the components are built and used on the event
		// thread; a failing assertion comes back wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			DetailsMessageDialog dialog = new DetailsMessageDialog("Export", "3 files failed", "a.obj\nb.obj", null);
			List<JTextArea> areas = all(dialog.getContentPane(), JTextArea.class, new ArrayList<>());
			assertEquals("3 files failed", areas.get(0).getText());
			assertEquals("a.obj\nb.obj", areas.get(1).getText());
			JScrollPane details = all(dialog.getContentPane(), JScrollPane.class, new ArrayList<>()).get(0);
			List<JButton> buttons = all(dialog.getContentPane(), JButton.class, new ArrayList<>());
			assertFalse(details.isVisible());
			buttons.get(1).doClick();
			assertTrue(details.isVisible());
			assertEquals(DetailsMessageDialog.EXPANDED_SIZE, dialog.getMinimumSize());
			buttons.get(1).doClick();
			assertFalse(details.isVisible());
			assertEquals(DetailsMessageDialog.COLLAPSED_SIZE, dialog.getMinimumSize());
			// The dialog is made non-modal first because setVisible(true) on a modal dialog would
			// block here until it closed, and the click below would never run.
			dialog.setModal(false);
			dialog.setVisible(true);
			buttons.get(0).doClick();
			assertFalse(dialog.isVisible());
			dialog.dispose();
		});
	}
}
