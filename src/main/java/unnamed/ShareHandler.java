package unnamed;

/**
 * The validation workflow of shared files when the validation mode asks for it: a changed file is
 * submitted (pending), then validated or refused. The configuration entry names the folder whose
 * files it manages (all files when it names none).
 */
public class ShareHandler implements ShareOperations {

	private final FileChangeValidator owner;
	private final SystemInfo info;
	private final ConfigEntry config;
	private final AppContext3 app;

	public ShareHandler(FileChangeValidator owner, SystemInfo info, ConfigEntry config, AppContext3 app) {
		this.owner = owner;
		this.info = info;
		this.config = config;
		this.app = app;
	}

	/** @return whether the changes wait for a validation (the mandatory mode or the validation mode) */
	public boolean isValidationMode() {
		// With no validator the mode counts as validation, so the workflow runs.
		return owner == null || owner.getValidationMode() != ValidationMode.DEFAULT;
	}

	/** @return whether the workflow runs: it does while a validation mode is set */
	public boolean isActive() {
		return isValidationMode();
	}

	/** @return whether the entry lies in the managed folder */
	@Override
	public boolean isManaged(FileEntry entry) {
		if (entry == null || entry.getPath() == null)
			return false;
		// A missing entry, or a null or blank value, means every file is managed.
		Object folder = config != null ? config.getValue() : null;
		// Both paths are made absolute first, so a relative folder is read against the working
		// directory. startsWith compares whole path elements, not characters.
		return folder == null || folder.toString().isBlank()
				|| entry.getPath().toAbsolutePath().startsWith(java.nio.file.Paths.get(folder.toString()).toAbsolutePath());
	}

	public boolean canHandle(FileEntry entry) {
		// An excluded file stays outside the workflow even inside the managed folder. isManaged
		// has already turned away a null entry.
		return isManaged(entry) && !entry.isExcluded();
	}

	@Override
	public boolean isSubmitted(FileEntry entry) {
		return entry != null && entry.getPendingState() == PendingState.PENDING;
	}

	@Override
	public void submit(FileEntry entry) {
		// A null entry throws here. The dialog methods below check for null first.
		entry.setPendingState(PendingState.PENDING);
	}

	@Override
	public void handleValidation(FileEntry entry) {
		entry.setPendingState(PendingState.VALIDATED);
		// Validation also marks the file up to date; a refusal leaves its status unchanged.
		entry.applyStatus(ChangeType3.UP_TO_DATE);
	}

	@Override
	public void handleRefusal(FileEntry entry) {
		entry.setPendingState(PendingState.REFUSED);
	}

	/** Validates the entry (the submit dialog's validate button). */
	public void d(FileEntry entry) {
		if (entry != null)
			handleValidation(entry);
	}

	/** Submits the entry (the submit dialog's save button). */
	public void e(FileEntry entry) {
		if (entry != null)
			submit(entry);
	}

	/**
	 * @return the entry's validation state: incoming for others' files, outgoing for the user's own;
	 *         NONE when it is in no validation
	 */
	@Override
	public ModelListener2 getReportState(FileEntry entry) {
		if (entry == null || entry.getPendingState() == null)
			return ModelListener2.NONE;
		// Without system info, every file counts as someone else's and gets an incoming state.
		boolean own = info != null && info.getCurrentUser().equals(entry.getAuthor());
		switch (entry.getPendingState()) {
		case PENDING:
			return own ? ModelListener2.OUTPENDING : ModelListener2.INPENDING;
		case VALIDATED:
			return own ? ModelListener2.OUTVALIDATED : ModelListener2.INVALIDATED;
		case REFUSED:
			return own ? ModelListener2.OUTREFUSED : ModelListener2.INREFUSED;
		default:
			// A pending state other than these three reports ERROR. A null state was handled
			// above.
			return ModelListener2.ERROR;
		}
	}
}
