package unnamed;

/**
 * The workspace captures are made in: the data source a capture renders from when no scene gives one (the point
 * cloud document opened last), and the frame of the view coordinates are shown in.
 */
public class Workspace {
	private static final Workspace current = new Workspace();

	private Object defaultSource;

	public static Workspace current() {
		return current;
	}

	/** The data source captures use when their scene gives none (null while none is set). */
	public Object getDefaultSource() {
		return defaultSource;
	}

	public void setDefaultSource(Object source) {
		this.defaultSource = source;
	}

	/** The frame the view shows coordinates in: the application's active one. */
	public static Options2 getView() {
		return AppContext4.getInstance().getActiveOptions();
	}
}
