package unnamed;

/** How a box lies relative to a volume: inside, outside, crossing its border, or not known. */
public enum Containment {
	/**
	 * UNKNOWN is distinct from EXCLUDED: it means the relation was not decided.
	 */
	INCLUDED, EXCLUDED, PARTIALLY, UNKNOWN
}
