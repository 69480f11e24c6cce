package unnamed;

/**
 * The 3D detail pane of the model browser ({@link MainWindow2}): a 3D view that shows the nodes the
 * browser selects.
 */
public class ManualDetailPane extends SceneView implements DetailView {

	private static final long serialVersionUID = 1L;

	private final MainWindow2 owner;

	public ManualDetailPane(MainWindow2 owner, AppContext3 context, PanelMode mode, boolean isTarget, String label) {
		super(context, mode, isTarget, label);
		// The owner is kept only for getOwnerWindow. The superclass takes the rest.
		this.owner = owner;
	}

	public MainWindow2 getOwnerWindow() { return owner; }
}
