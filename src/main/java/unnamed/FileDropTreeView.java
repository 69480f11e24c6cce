package unnamed;

/**
 * The file table of the scan-settings dialog: the files of a project folder (FileTreeLoader), as a tree table that
 * takes dropped rows and follows the filters of its filter panel.
 */
public class FileDropTreeView extends DraggableTreeTable implements SelectionListener {

	private static final long serialVersionUID = 1L;
	private final FileTreeLoader loader;

	public FileDropTreeView(FileTreeLoader loader, FilteredTreeTableModel model) {
		super(model, null, 20);
		this.loader = loader;
	}

	/** Shows the files of another model. */
	public void setTableModel(FilteredTreeTableModel model) {
		setTreeTableModel(model);
	}

	@Override
	protected SceneNode createRootNode() {
		// The table's root is the loader's tree, so it shows whatever the loader built.
		return loader.getTree();
	}
}
