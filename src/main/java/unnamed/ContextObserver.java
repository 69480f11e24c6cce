package unnamed;

/** Is told when the application context changes its current project or model. */
public interface ContextObserver {

	/**
	 * model is the new project or model.
	 */
	void contextChanged(Object model);
}
