package unnamed;

/** Whatever gives the library that read documents are filed into. */
public interface LibraryHolder {

	/**
	 * The library documents read from now on are filed into.
	 */
	Library getLibrary();
}
