package unnamed;

/**
 * Takes the changes of the shared files ({@link FileChangeValidator} is the one): it hands an entry
 * on to the validation handler, or processes it.
 */
public interface ChangeValidator {

	/** @return the handler of the validation mode, or null when changes are taken at once */
	ShareHandler getValidator();

	/** Processes the entry's change; @return whether it was taken */
	boolean processEntry(FileEntry entry, boolean querying);
}
