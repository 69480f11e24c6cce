package unnamed;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * A dialog that shows a tree table; while it is busy the table is disabled and shows the wait cursor.
 */
public class TreeDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final CursorTreeTable treeTable;

	public TreeDialog(Window owner, String title, TreeTableModel model) {
		super(owner, title);
		// The table gets the dialog so it can work with its window.
		treeTable = new CursorTreeTable(this, model);
		getContentPane().add(new JScrollPane(treeTable), BorderLayout.CENTER);
		// Packed after the table is added, so the dialog takes the table's preferred size.
		pack();
	}

	public JXTreeTable getTreeTable() {
		return treeTable;
	}

	/** Disables the table while work runs. */
	public void setBusy(boolean busy) {
		treeTable.setEnabled(!busy);
	}
}
