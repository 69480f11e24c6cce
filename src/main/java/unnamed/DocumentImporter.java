package unnamed;

import geom.DoublePoint3;

import java.io.FileFilter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A document to import from files dropped on a view: the files, its name and date, the campaign it goes to (its
 * frame), the document it goes under, and where it is placed (a point in the campaign's frame, by a located image).
 * The campaign's importer (Campaign.getImporter()) reads it.
 */
public class DocumentImporter {

	/** The files an import takes: readable files (folders and unreadable files are left out). */
	public static final FileFilter fileFilter = file -> file.isFile() && file.canRead();

	private final Document3 parent;
	private final Campaign campaign;
	private final List<Path> files = new ArrayList<>();
	private Date date;
	private String name = "";
	private DoublePoint3 position;
	private Candidate owner;
	private boolean selected;

	public DocumentImporter(Document3 parent, Campaign campaign) {
		this.parent = parent;
		this.campaign = campaign;
	}

	/** The document the import goes under, or null for the campaign's top. */
	public Document3 getParent() {
		return parent;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	/** Adds a file to import; replace puts it in place of the files so far, unique skips a file already there. */
	public void addFile(Path file, boolean replace, boolean unique) {
		// Clearing comes first, so with replace the file is always added, even when unique is set.
		if (replace) {
			files.clear();
		}
		// Path equality compares the paths as given, so two spellings of one file both count as
		// new.
		if (!unique || !files.contains(file)) {
			files.add(file);
		}
	}

	/**
	 * The live list: a caller's changes change what is imported.
	 */
	public List<Path> getFiles() {
		return files;
	}

	/** Names the document; keepExisting keeps a name already given. */
	public void setName(String name, boolean keepExisting) {
		// A name counts as given only when non-null and non-empty; the first call with
		// keepExisting still sets it, since name starts empty.
		if (!keepExisting || this.name == null || this.name.isEmpty()) {
			this.name = name;
		}
	}

	public String getName() {
		return name;
	}

	/** The frame the document is placed in: its campaign. */
	public Object getFrame() {
		return campaign;
	}

	/** Places the document at a point of its frame, by the located image it was dropped on; select selects it once imported. */
	public void place(DoublePoint3 position, Candidate owner, boolean select) {
		// Position and owner stay null until the document is placed.
		this.position = position;
		this.owner = owner;
		this.selected = select;
	}

	public DoublePoint3 getPosition() {
		return position;
	}

	public Candidate getOwner() {
		return owner;
	}

	public boolean isSelected() {
		return selected;
	}
}
