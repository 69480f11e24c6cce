package unnamed;

/**
 * The window a row's "inspect" entry opens (ActionsProvider): the item sub-window ({@link MainFrame4}, the 3D view of
 * one row node beside its information panel) of the row's program, with the row made the selection the window shows.
 */
public class Inspector extends MainFrame4 {
	private static final long serialVersionUID = 1L;

	public Inspector(RowNode node) {
		super(node.getAppContext());
		// The row is selected once the base frame is built, so the window opens showing it.
		selectItem(node);
	}

	/** Closing the window also takes it off the program's registered windows, where its menu entry put it. */
	@Override
	public void dispose() {
		AppContext3 registry = Session.getRegistry();
		// Without a registry, the window just closes.
		if (registry != null)
			registry.unregister(this);
		// Unregistered first, then the base frame is disposed.
		super.dispose();
	}
}
