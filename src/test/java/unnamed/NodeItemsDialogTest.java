package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class NodeItemsDialogTest {

	private static JTable table(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable)
				return (JTable) child;
			if (child instanceof Container && table((Container) child) != null)
				return table((Container) child);
		}
		return null;
	}

	/** AppLauncher2's dialog on a cylinder: a row's edit reaches the node's map object on save. */
	@Test
	void anEditedRowIsSavedIntoTheNode() {
		Cylinder2 cylinder = new Cylinder2(AppContext3.createDefault(), null);
		MapObject item = new MapObject();
		item.setName("a");
		cylinder.setChild(0, item);

		NodeItemsDialog dialog = new NodeItemsDialog(cylinder, null);
		table(dialog.getContentPane()).setValueAt("b", 0, ResultTableModel.NAME);
		dialog.save();

		assertTrue(dialog.getAccepted());
		assertEquals(1, cylinder.getCount());
		assertEquals("b", cylinder.getChild(0).getName());
	}

	/** A removed user row leaves the node; the default item before it stays (it is counted with the rest). */
	@Test
	void aRemovedUserRowLeavesTheNodeAndTheDefaultItemStays() throws Exception {
		Cylinder2 cylinder = new Cylinder2(AppContext3.createDefault(), null);
		MapObject fixed = new MapObject(ItemType.DEFAULT, "d", 1, 0, 0, 0, false, "", true);
		MapObject first = new MapObject();
		first.setName("u1");
		MapObject second = new MapObject();
		second.setName("u2");
		cylinder.setChild(0, fixed);
		cylinder.setChild(1, first);
		cylinder.setChild(2, second);

		NodeItemsDialog dialog = new NodeItemsDialog(cylinder, null);
		table(dialog.getContentPane()).setRowSelectionInterval(1, 1);
		Field remove = NodeItemsDialog.class.getDeclaredField("removeButton");
		remove.setAccessible(true);
		((JButton) remove.get(dialog)).doClick();
		dialog.save();

		assertEquals(2, cylinder.getCount());
		assertEquals("d", cylinder.getChild(0).getName());
		assertEquals("u2", cylinder.getChild(1).getName());
	}
}
