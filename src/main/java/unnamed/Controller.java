package unnamed;

/**
 * The presenter of the model browser ({@link MainWindow2}): it holds the model and the tree its
 * table shows, and rebuilds that tree when the context's model changes or an item asks for it.
 */
public class Controller implements ContextObserver, ModelSource {

	private final AppContext3 context;
	private MainWindow2 window;
	private RendererTablePanel table;
	private Object model;
	private SceneNode root = new SceneNode();
	private int refreshCount;

	public Controller(AppContext3 context, MainWindow2 window) {
		this.context = context;
		this.window = window;
		// Column setup reads the context's settings, so context must not be null. A null window
		// passes a null label.
		Launcher.configure(context.getSettings(), window != null ? window.getLabel() : null); // the table's columns: the context's settings under the window's label
	}

	public AppContext3 getContext() { return context; }

	public void setWindow(MainWindow2 window) { this.window = window; }

	public MainWindow2 getWindow() { return window; }

	public void setTable(RendererTablePanel table) { this.table = table; }

	public RendererTablePanel getTable() { return table; }

	public void setModel(Object model) {
		this.model = model;
		// Each new model replaces the whole tree.
		root = buildTree();
	}

	public Object getModel() { return model; }

	/** @return the root of the tree the table shows */
	public SceneNode getRoot() { return root; }

	/**
	 * @return the model's tree: one row per node of the model (a document and those below it), holding the node for
	 *         the table's menus: a hand-drawn item ({@link RowNode}) in an {@link ActionsProvider}, any other node in an
	 *         {@link ItemMenuProvider}
	 */
	@Override
	public SceneNode buildTree() {
		SceneNode node = new SceneNode();
		// A NodeData model is used as the root's owner directly; any other model, null included,
		// is wrapped.
		node.setOwner(model instanceof NodeData data ? data : new NodeData(model)); // the table reads the root's row too
		// Only a Document3 gets child rows. Any other model leaves the root as the only row.
		if (model instanceof Document3 document)
			document.forEachNode(item -> {
				SceneNode row = new SceneNode();
				// The provider decides the row's menu: hand-drawn RowNodes get actions, other
				// nodes the item menu.
				row.setOwner(new NodeData(item instanceof RowNode drawn ? new ActionsProvider(this, drawn)
						: new ItemMenuProvider(this, item)));
				node.addChild(row);
			});
		return node;
	}

	/** Rebuilds the tree when the item changed, and reloads the table from it. */
	@Override
	public void refresh(Object item) {
		// The item is not looked at; every refresh rebuilds the whole tree and is counted.
		refreshCount++;
		root = buildTree();
		if (table != null)
			table.reload();
	}

	public int getRefreshCount() { return refreshCount; }

	/** @return the node selected in the window, the target of the table's actions */
	@Override
	public Object getTarget() { return window != null ? window.getSelectedNode() : null; }

	@Override
	public Controller getPresenter() { return this; }

	/** Shows the items (those that are elements) in the browser's 3D view, fitted to them. */
	public void showAll(java.util.List<?> items) {
		// Items that are not Archive are dropped. When none remain, nothing is shown and the view
		// is left alone.
		java.util.List<Archive> elements = items.stream().filter(Archive.class::isInstance).map(Archive.class::cast).toList();
		if (!elements.isEmpty())
			context.showAllInScene(context.getSceneView(), elements);
	}

	/** Shows one item in the browser's 3D view. */
	public void show(Object item) {
		// List.of rejects null, so a null item throws here.
		showAll(java.util.List.of(item));
	}

	@Override
	public void contextChanged(Object newModel) {
		setModel(newModel);
	}
}
