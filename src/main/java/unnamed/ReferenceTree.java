package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * The tree table of the media tab of the playback window: the session's tracks and their nodes
 * ({@link SourceTree}), filtered and sorted; a task's menu shows the tracks it is assigned to here.
 */
public class ReferenceTree extends DraggableTreeTable implements SelectionListener {
	private static final long serialVersionUID = 1L;

	/** Name of the column that is drawn with its own renderer (as in the other tables of the window). */
	private static final String MATCH_COLUMN = "name";

	private final SourceTree model;
	private int matchIndex = -1;

	public ReferenceTree(SourceTree model, FilteredTreeTableModel treeModel, String[] columns, Settings3 settings,
			boolean multiselect, int searchDepth, Settings3 columnSettings, Settings3 textSettings,
			ArrayList<Settings3> rowSettings, Settings3 connectionSettings) {
		super(treeModel, settings, multiselect, searchDepth, columnSettings, textSettings, rowSettings,
				connectionSettings);
		String[] keys = treeModel.getColumnKeys();
		// First matching key wins, compared ignoring case; with no keys or no match the index
		// stays -1.
		if (keys != null) for (int i = 0; i < keys.length; i++)
			if (MATCH_COLUMN.equalsIgnoreCase(keys[i])) {
				matchIndex = i;
				break;
			}
		this.model = model;
	}

	/** The index of the column drawn with its own renderer, or -1. */
	public int getMatchIndex() {
		return matchIndex;
	}

	@Override
	protected SceneNode createRootNode() {
		return model.createRoot();
	}

	/** Brings the table's tab to the front and selects the rows of the tracks the task is assigned to. */
	public void showTask(AppContext2 context, TaskBase task) {
		// With no context or no task, neither the tab nor the selection changes.
		if (context == null || task == null) {
			return;
		}
		JTabbedPane tabs = context.getTabbedPane();
		if (tabs != null) {
			for (int i = 0; i < tabs.getTabCount(); i++) {
				// Selects the first tab whose component is this table or contains it.
				if (SwingUtilities.isDescendingFrom(this, tabs.getComponentAt(i))) {
					tabs.setSelectedIndex(i);
					break;
				}
			}
		}
		// Reloaded before the rows are read, so the selection matches the current tracks.
		reload();
		// Collected into a list because a stream can be consumed only once and contains is called
		// for every row.
		List<ItemGroup3> entries = task.getEntries().collect(Collectors.toList());
		// Clears the old selection, so only the task's tracks end up selected.
		clearSelection();
		for (int row = 0; row < getRowCount(); row++) {
			TreePath path = getPathForRow(row);
			// Rows without a PropertyTreeNode or without an entity are skipped; matching uses
			// equals on the entity's value.
			if (path != null && path.getLastPathComponent() instanceof PropertyTreeNode node
					&& node.getEntity() != null && entries.contains(node.getEntity().getValue())) {
				addRowSelectionInterval(row, row);
			}
		}
	}
}
