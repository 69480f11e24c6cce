package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * The tree table of the node tab of the playback window: the nodes of the session's node tree, filtered and sorted,
 * reloaded whenever the node tree changes.
 */
public class ElementTree extends DraggableTreeTable implements TreeListener4, SelectionListener, ActionListener {
	private static final long serialVersionUID = 1L;

	/** Name of the column that is drawn with its own renderer. */
	private static final String MATCH_COLUMN = "name";

	private final NodeTree2 model;
	private int matchIndex = -1;

	public ElementTree(NodeTree2 model, FilteredTreeTableModel treeModel, String[] columns, Settings3 settings,
			boolean multiselect, int searchDepth, Settings3 columnSettings, Settings3 textSettings,
			ArrayList<Settings3> rowSettings, Settings3 connectionSettings) {
		super(treeModel, settings, multiselect, searchDepth, columnSettings, textSettings, rowSettings,
				connectionSettings);
		// The first column key equal to "name", ignoring case. matchIndex stays -1 when the keys
		// are null or none match.
		String[] keys = treeModel.getColumnKeys();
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

	@Override
	public void onUpdate(TreeEvent treeEvent) {
		// While the tree is loading no repaint is asked for, so a reload in progress is not drawn
		// half-built.
		if (!isLoading()) repaint();
	}

	@Override
	public void onQuery(TreeEvent treeEvent) {
	}

	@Override
	public void onDelete(TreeEvent treeEvent) {
		// Deletions, insertions and replacements change the tree's structure, so the table is
		// reloaded rather than only repainted.
		reload();
	}

	@Override
	public void onInsert(TreeEvent treeEvent) {
		reload();
	}

	@Override
	public void onReplace(TreeEvent treeEvent) {
		reload();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
	}
}
