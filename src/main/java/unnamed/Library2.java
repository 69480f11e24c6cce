package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import geom.Matrix42;

/**
 * A library of scans: the folder that holds the converted files of its scan candidates, one folder per state
 * (located raw images, published...) and in it one folder per candidate; the placements of the converted scans; and
 * the point cloud item that imports them into the scene. The candidates of a library are its container: it writes
 * their description files when it commits.
 */
public class Library2 {
	private final String name;
	private final Path root;
	private final PointCloudImport importer;
	private final List<Candidate> members = new ArrayList<>();
	private final List<Matrix42> transforms = new ArrayList<>();

	public Library2(String name, Path root, PointCloudImport importer) {
		this.name = name;
		this.root = root;
		this.importer = importer;
	}

	public String getName() {
		return name;
	}

	/** The folder of a candidate's files in the given state: one folder per state, in it one per candidate. */
	public Path getPath(Candidate item, PageState state) {
		// The state's constant name in lower case; Locale.ROOT keeps the folder name the same
		// whatever the system's language.
		return root.resolve(state.name().toLowerCase(Locale.ROOT)).resolve(Candidate.NAMING.fileName(item.getName(), true));
	}

	/** The placements of the scans converted into the library, in the order they were converted. */
	public List<Matrix42> getTransforms() {
		// The list itself, not a copy; changes made through it change the library.
		return transforms;
	}

	/** The point cloud item that imports the library's converted scans into the scene. */
	public PointCloudImport getImporter() {
		return importer;
	}

	/** Takes a candidate into the library (once) after it changed; it is written with the next commit. */
	public void update(Candidate item) {
		// A candidate is kept once however often it is updated; its container and modified flag
		// are set every time.
		if (!members.contains(item))
			members.add(item);
		item.setContainer(this);
		item.setModified(true);
	}

	/** Writes the description file of every changed candidate; false (with the failures logged) when one cannot be written. */
	public boolean commit(ParserSettings2 log) {
		boolean written = true;
		for (Candidate item : members) {
			// Unmodified candidates are skipped; a failed write does not stop the others from
			// being tried.
			if (item.isModified() && !item.save(false)) {
				log.error("Cannot write " + item.getJsonPath());
				written = false;
			}
		}
		return written;
	}
}
