package unnamed;

import java.util.ArrayList;

/**
 * The tree table of the outline tab of the playback window: the items of the session's roster
 * ({@link Roster#toTree()}), filtered and sorted.
 */
public class PropertyTable extends DraggableTreeTable implements SelectionListener {
	private static final long serialVersionUID = 1L;

	/** Name of the column that is drawn with its own renderer (as in the other tables of the window). */
	private static final String MATCH_COLUMN = "name";

	private final Roster model;
	private int matchIndex = -1;

	public PropertyTable(Roster model, FilteredTreeTableModel treeModel, String[] columns, Settings3 settings,
			boolean multiselect, int searchDepth, Settings3 columnSettings, Settings3 textSettings,
			ArrayList<Settings3> rowSettings, Settings3 connectionSettings) {
		super(treeModel, settings, multiselect, searchDepth, columnSettings, textSettings, rowSettings,
				connectionSettings);
		// The first column whose key is "name", ignoring case, is drawn with its own renderer.
		// With no keys or no match the index stays -1.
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
		// The root is the roster's tree. Note that model is assigned only after the super
		// constructor returns.
		return model.toTree();
	}
}
