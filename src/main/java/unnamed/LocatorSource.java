package unnamed;

/** Where scan stations (locators) can be looked up, by name or by id; null when there is none. */
public interface LocatorSource {

	/**
	 * Both look-ups return null, not an exception, when no locator matches.
	 */
	Candidate findByName(String name);

	Candidate findById(int id);
}
