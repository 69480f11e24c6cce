package unnamed;

/**
 * Extension whose dotted form is empty; used for {@link FileExtension#EMPTY}.
 */
class NoDotExtension extends FileExtension {
	NoDotExtension(final String extension) {
		super(extension);
	}

	// this implementation returns an empty dotted form
	@Override
	public String getDotted() {
		return "";
	}
}
