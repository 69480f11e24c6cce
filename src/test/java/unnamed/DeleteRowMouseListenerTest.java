/*
 * Builds a root with two children sharing one track and gives the first child a constraint
 * pointing at the second, with a matching row in an options panel's table. It then sends a
 * right-button press on that table, which opens a confirm dialog. A Swing timer answers the dialog
 * by clicking its first button, taken as Yes, and the test checks that both the constraint and the
 * row are gone.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** Deleting from an entry table: pressing on a row's id cell asks first; Yes takes the row and its entry off the node. */
class DeleteRowMouseListenerTest {

	@Test
	void confirmedPressOnTheIdCellDeletesTheRowAndItsEntry() {
		ItemGroup3 track = new ItemGroup3(null);
		SceneNode4 root = new SceneNode4(track), node = new SceneNode4(track), other = new SceneNode4(track);
		for (SceneNode4 child : new SceneNode4[] { node, other }) {
			child.setParent(root);
			root.getChildren().add(child);
		}
		OptionsPanel panel = new OptionsPanel("Links", null, node);
		// A modal dialog keeps pumping events while it blocks, so this timer still fires every 100
		// ms on the event thread and can press the dialog's button.
		Timer yes = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog d && d.isShowing() && d.getOwner() == panel)
					firstButton(d.getContentPane()).doClick();
		});
		try {
			node.getConstraints().add(new Child("1", "lift", other, true, null, null, 0L, false, 0L, 1000L));
			panel.tableModel.addRow(new Object[] { "1", "lift", "truck" });
			// Selecting row 0, column 0 puts the press on the id cell.
			panel.table.changeSelection(0, 0, false, false);
			yes.start();
			// mousePressed is called directly and returns only after the timer has closed the
			// confirm dialog.
			new DeleteRowMouseListener(panel).mousePressed(new MouseEvent(panel.table, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON3));

			assertTrue(node.getConstraints().isEmpty());
			assertEquals(0, panel.tableModel.getRowCount());
		} finally {
			// Stopping the timer keeps it from firing after the test.
			yes.stop();
			panel.dispose();
		}
	}

	/** The first button under a container (the Yes of a confirm dialog). */
	private static JButton firstButton(java.awt.Container c) {
		// Depth first in child order; the first JButton met, at any depth, is returned.
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JButton b)
				return b;
			if (child instanceof java.awt.Container inner && firstButton(inner) != null)
				return firstButton(inner);
		}
		// Null means no button exists under the container.
		return null;
	}
}
