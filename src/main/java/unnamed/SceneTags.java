package unnamed;

/** Tags that scene-graph nodes carry as user data. */
public final class SceneTags {

	/** User data of a node that picking passes over (helper geometry such as guides and labels). */
	public static final String IGNORED = "ignored";

	/**
	 * Holds constants only; the private constructor keeps it from being made.
	 */
	private SceneTags() {
	}
}
