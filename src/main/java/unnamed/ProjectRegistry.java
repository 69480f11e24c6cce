package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** The projects of an entry owner by number. */
public class ProjectRegistry {

	/**
	 * Keeps registration order; registering a number again replaces its project.
	 */
	private final Map<Long, ElementBuilder> projects = new LinkedHashMap<>();

	public void register(long id, ElementBuilder project) {
		projects.put(id, project);
	}

	public void unregister(long id) {
		projects.remove(id);
	}

	/** @return the project with the number, or null */
	public ElementBuilder findProject(long id) {
		// Also null once the number is unregistered.
		return projects.get(id);
	}
}
