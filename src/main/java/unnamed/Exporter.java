package unnamed;

/**
 * Listens to a file tree (FileTreeLoader.addListener) for the models of its nodes: a node given a file is loaded, a
 * node that lost its file is unloaded, and a tree that failed to load is closed.
 */
public interface Exporter extends TreeListener {

	void onContextLoaded(ExportContext context);

	void onContextUnloaded(ExportContext context);

	void onContextClosed(ExportContext context);

	@Override
	default void nodeChanged(NodeData node) {
		// Nodes whose value is not a model are ignored.
		if (!(node.getValue() instanceof TreeNode4 model))
			return;
		if (model.getFilePath() != null)
			onContextLoaded(new ExportContext(model));
		else
			onContextUnloaded(new ExportContext(model));
	}

	@Override
	default void onLoadFailed(TreeEvent event) {
		// A failed tree has no model, so the context carries null.
		onContextClosed(new ExportContext(null));
	}

	@Override
	default void onFailure(TreeEvent event) {
		// Any failure is handled as a failed load, so both lead to onContextClosed.
		onLoadFailed(event);
	}

	/**
	 * Add, remove and change events do nothing here; only nodeChanged reacts.
	 */
	@Override
	default void onAdded(TreeEvent event) {
	}

	@Override
	default void onRemoved(TreeEvent event) {
	}

	@Override
	default void onChanged(TreeEvent event) {
	}
}
