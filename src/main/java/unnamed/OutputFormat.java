package unnamed;

/**
 * The point-cloud formats: the text formats the program reads and writes, PTS (with a point-count header) and XYZ,
 * and the scanner formats an import reads, PTX (text) and E57 (an archive).
 */
public enum OutputFormat {
	PTS("pts", "PTS point cloud"), XYZ("xyz", "XYZ point cloud"), PTX("ptx", "PTX point cloud"), E57("e57", "E57 point cloud");

	/** The name and file-name ending of a format. */
	public record Descriptor(String name, String suffix) {
		/** The ending of the format's files, with its dot (".xyz"). */
		public String getExtension() {
			// The suffix is kept without its dot, and the dot is added here: "xyz" gives ".xyz".
			return "." + suffix;
		}
	}

	private final FileExtension extension;
	private final Descriptor descriptor;

	OutputFormat(String extension, String description) {
		this.extension = new FileExtension(extension);
		// Descriptor takes the name first, so the arguments swap: the description becomes the name
		// and the extension the suffix.
		this.descriptor = new Descriptor(description, extension);
	}

	public FileExtension getExtension() {
		return extension;
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

	/** A human-readable name of the format. */
	public String describe() {
		return descriptor.name();
	}
}
