package unnamed;

/** The validation steps of a shared file, as the change validator asks for them. */
public interface ShareOperations {

	/** @return where the entry stands in its validation, seen from this user */
	ModelListener2 getReportState(FileEntry entry);

	boolean isManaged(FileEntry entry);

	/**
	 * True only while the entry waits for a validation.
	 */
	boolean isSubmitted(FileEntry entry);

	void submit(FileEntry entry);

	void handleValidation(FileEntry entry);

	void handleRefusal(FileEntry entry);
}
