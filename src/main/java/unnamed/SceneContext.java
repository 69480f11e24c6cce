package unnamed;

/**
 * The context a 3D scene is shown and edited in: the root item whose frame scene coordinates are given in. One context
 * is current at a time; at start it is the local root.
 */
public class SceneContext {

	/**
	 * Until setCurrent is called, current() returns this context over the local root.
	 */
	private static SceneContext current = new SceneContext(new ItemNode(null, Node4.LOCAL));

	private final ItemNode root;

	public SceneContext(ItemNode root) {
		this.root = root;
	}

	/** The context in use. */
	public static SceneContext current() {
		return current;
	}

	/** Makes the context the one in use. */
	public static void setCurrent(SceneContext context) {
		// Replaces the context for every later caller of current(); the previous one is not kept.
		current = context;
	}

	/** The root item the scene's coordinates are given in. */
	public ItemNode getRoot() {
		return root;
	}
}
