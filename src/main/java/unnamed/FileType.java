package unnamed;

/** Kinds of files the program writes itself, with their name endings. */
public enum FileType {
	/**
	 * The endings are stored without their dot; extension() adds it.
	 */
	DEFAULT("txt"), CACHE("cache");

	private final String extension;

	FileType(String extension) {
		this.extension = extension;
	}

	/** The ending with its dot, e.g. ".cache". */
	public String extension() {
		return "." + extension;
	}

	public String getExtension() {
		return extension();
	}
}
