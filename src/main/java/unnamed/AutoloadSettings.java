package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The autoload settings of a profile (a campaign's option frame): the folders whose files the shared-file list
 * ({@link FileListPanel}) files under the autoload kind. Empty until folders are added.
 */
public class AutoloadSettings {

	private final List<Path> roots = new ArrayList<>();

	/** @return the autoload folders */
	public List<Path> getRoots() {
		return roots;
	}
}
