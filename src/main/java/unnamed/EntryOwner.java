package unnamed;

/** What holds a shared file entry: the project library its documents go to, and its projects. */
public interface EntryOwner {

	/**
	 * The library that the documents of the owned entry go to.
	 */
	Library getLibrary();

	ProjectRegistry getProjects();
}
