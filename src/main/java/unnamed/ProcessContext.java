package unnamed;

import java.nio.file.Path;

/** The shared file a notification card is about: its path, a line of information and a tooltip. */
public class ProcessContext {

	private final Path path;
	private final String info;
	private final String tooltip;

	public ProcessContext(Path path, String info, String tooltip) {
		this.path = path;
		// Null info and tooltip become empty strings, so those getters never return null. The path
		// is not checked.
		this.info = info == null ? "" : info;
		this.tooltip = tooltip == null ? "" : tooltip;
	}

	/** @return the file's name */
	public String getName() { return path.getFileName().toString(); }

	public Path getPath() { return path; }

	public String getPathString() { return path.toString(); }

	public String getInfo() { return info; }

	public String getTooltip() { return tooltip; }
}
