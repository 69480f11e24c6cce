package unnamed;

/** Who submits or loads a shared project: the user and the workspace. */
public class RequestContext {

	private final String user;
	private final String workspace;

	public RequestContext(String user, String workspace) {
		// Neither value is checked, so null is stored as given.
		this.user = user;
		this.workspace = workspace;
	}

	public String getUser() { return user; }

	public String getWorkspace() { return workspace; }
}
