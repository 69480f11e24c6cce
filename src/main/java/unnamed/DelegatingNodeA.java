package unnamed;

class DelegatingNodeA extends Analysis {
    /** The owning shape. */
    final CylinderShape owner;

    /** The delegate. */
    private final Node7 delegate;

    /**
	 * Instantiates a new analysis wrapper.
	 * @param owner 	the owning shape
	 * @param appContext 	the Application Context
	 * @param project 		the Project
	 * @param n 	the Node
	 */
    DelegatingNodeA(CylinderShape owner, AppContext3 appContext, Campaign project, Node7 n) {
        super(appContext, project);
        this.owner = owner;
        delegate = n;
    }

    /**
	 * Checks if is enabled.
	 *
	 * @return 			true, if is enabled
	 */
    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    /**
	 * Checks if is locked.
	 *
	 * @return 			true, if is locked
	 */
    @Override
    public boolean isLocked() {
        return delegate.isLocked();
    }

    /**
	 * Checks if is hidden.
	 *
	 * @return 			true, if is hidden
	 */
    @Override
    public boolean isHidden() {

        return delegate.isHidden();
    }

    /**
	 * Checks if is read only.
	 *
	 * @return 			true, if is read only
	 */
    @Override
    public boolean isReadOnly() {
        return delegate.isReadOnly();
    }

    /**
	 * Checks if is selectable.
	 *
	 * @return 			true, if is selectable
	 */
    @Override
    public boolean isSelectable() {
        return delegate.isSelectable();
    }
}
