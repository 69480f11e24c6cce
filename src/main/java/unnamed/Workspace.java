package unnamed;

/**
 * The workspace captures are made in: the data source a capture renders from when no scene gives one (that of the
 * session's current scene), and the frame of the view coordinates are shown in.
 */
public class Workspace {
	/**
	 * One shared instance, created when the class loads.
	 */
	private static final Workspace current = new Workspace();

	public static Workspace current() {
		return current;
	}

	/** The data source captures use when their scene gives none: that of the session's current scene, or null. */
	public Object getDefaultSource() {
		ItemList2 scene = Session.getInstance().getNode();
		// Null when the session has no current node.
		return scene != null ? scene.getDataSource() : null;
	}

	/** The frame the view shows coordinates in: the application's active one. */
	public static Options2 getView() {
		// Static, and reads the active options on every call rather than caching them.
		return AppContext4.getInstance().getActiveOptions();
	}
}
