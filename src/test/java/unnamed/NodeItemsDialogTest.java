package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class NodeItemsDialogTest {

	/**
	 * A depth-first search for the first JTable among the container's descendants. Returns null if
	 * there is none.
	 */
	private static JTable table(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable)
				return (JTable) child;
			if (child instanceof Container && table((Container) child) != null)
				return table((Container) child);
		}
		return null;
	}

	/**
	 * AppLauncher2's dialog on a cylinder stops building its table at the hidden cursor specs (CursorRegistry),
	 * reached from the table's number editor under the current context; the dialog logs it and shows no table.
	 */
	@Test
	void theDialogStopsAtTheCursorSpecsOfItsNumberEditors() {
		Cylinder2 cylinder = new Cylinder2(AppContext3.createDefault(), null);

		// No table is shown because building it stops.
		assertNull(table(new NodeItemsDialog(cylinder, null).getContentPane()));
		NullPointerException stop = assertThrows(NullPointerException.class, () -> new ResultTablePanel2(cylinder));
		// The top frame must belong to CursorRegistry, which places the stop at the cursor specs.
		assertEquals(CursorRegistry.class.getName(), stop.getStackTrace()[0].getClassName());
	}

	/** Rows added in the dialog's table model can be removed before they are saved, as its remove button does. */
	@Test
	void anAddedRowIsRemovedBeforeSaving() {
		Cylinder2 cylinder = new Cylinder2(AppContext3.createDefault(), null);
		ResultTableModel model = new ResultTableModel(cylinder); // as ResultTablePanel2 makes it
		for (int i = 0; i < 3; i++)
			model.addItem(new MapObject());

		// Row 1 is editable under the cylinder's mode before it is removed.
		assertEquals(EditMode.ENABLED, cylinder.getMode(1));
		model.remove(1);
		// Three rows added, one removed, two left.
		assertEquals(2, model.getRowCount());
	}
}
