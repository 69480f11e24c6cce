package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The section table of the path chooser: the sections of the project's data tree as a tree table that follows the
 * filters of its filter panel and keeps the name of the picked section in the settings under its selection key, so
 * that the same section is picked again when the tree is shown anew.
 */
public class TreeNodeView extends DraggableTreeTable implements SelectionListener {

	private static final long serialVersionUID = 1L;

	/** The filter definitions of the section table's filter panel (none unless set). */
	public static String[] keys = new String[0];

	private String selectionKey;

	public TreeNodeView(FilteredTreeTableModel model, TreeCellRenderer renderer, int rowHeight) {
		super(model, renderer, rowHeight);
	}

	/** The settings key the picked section's name is kept under. */
	public void setSelectionKey(String key) {
		selectionKey = key;
	}

	/** Shows the tree under this node and picks again the section kept under the selection key. */
	public void setRootNode(PropertyTreeNode root) {
		((FilteredTreeTableModel) getTreeTableModel()).setRoot(root);
		// Expanded first, so every section has a row and the row scan below can reach it.
		expandAll();
		// Without a selection key, nothing is picked again.
		Object kept = selectionKey == null ? null : SystemInfo.getInstance().getProperty(selectionKey);
		if (kept != null) {
			// The first row whose section has the kept name is picked; later sections with the
			// same name never are.
			for (int row = 0; row < getRowCount(); row++) {
				TreePath path = getPathForRow(row);
				if (path != null && toValue((PropertyTreeNode) path.getLastPathComponent()) instanceof Section s
						&& kept.equals(s.getName())) {
					setRowSelectionInterval(row, row);
					break;
				}
			}
		}
	}

	/** The one picked section, or null. */
	public Section getSelectedSection() {
		return getSelectedValue() instanceof Section s ? s : null;
	}

	@Override
	public void valueChanged(TreeSelectionEvent event) {
		Section section = getSelectedSection();
		// A deselection leaves the kept name as it was, so clearing the pick doesn't forget the
		// section.
		if (selectionKey != null && section != null) {
			SystemInfo.getInstance().put(selectionKey, section.getName());
		}
	}

	@Override
	protected SceneNode createRootNode() {
		return ((FilteredTreeTableModel) getTreeTableModel()).getDisplayTree();
	}
}
