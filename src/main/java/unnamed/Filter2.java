package unnamed;

/** Tells which format versions of a save file a reader accepts. */
@FunctionalInterface
public interface Filter2 {

	/**
	 * Gets the version read from a file; true when this reader can read it.
	 */
	boolean accepts(int version);
}
