package unnamed;

/**
 * Gives a tree table its tree and rebuilds it when an item changes ({@link Controller} is one);
 * its target is the node the table's actions work on.
 */
public interface ModelSource {

	/**
	 * Builds the tree the table shows, anew on each call.
	 */
	SceneNode buildTree();

	/**
	 * Rebuilds what shows the item after it changed.
	 */
	void refresh(Object item);

	/** @return the node the actions work on */
	Object getTarget();

	/** @return the presenter that shows the model's nodes in the browser */
	Controller getPresenter();
}
