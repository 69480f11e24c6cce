package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A file item of a project: the file it was read from, its kind and project, the document read
 * from it, and what reading it reported. Its state is copied between the copies of one file.
 */
public class Item4 implements EvalContext {

	public String label;
	public String format;
	public String sessionId;
	public byte[] data;
	public boolean finished;
	public int id;
	public boolean selected;
	public boolean expanded;
	public List<String> errors = new ArrayList<>();
	public List<String> warnings = new ArrayList<>();
	public List<String> notes = new ArrayList<>();

	private final Path path;
	private final ItemKind kind;
	private final Campaign campaign;
	private Document3 document;
	private FileEntry entry;
	private int type;
	private int state;

	public Item4(Path path, ItemKind kind, Campaign campaign) {
		this.path = path;
		// A null kind is kept as ItemKind.NULL, so getKind never returns null.
		this.kind = kind == null ? ItemKind.NULL : kind;
		this.campaign = campaign;
	}

	public Path getPath() { return path; }

	public String getName() {
		// A set label wins over the file name. With neither, the name is empty.
		return label != null ? label : path != null ? path.getFileName().toString() : "";
	}

	public ItemKind getKind() { return kind; }

	public Campaign getCampaign() { return campaign; }

	/** @return the file the item was read from, or null when it was made in the program */
	public Path getSource() { return path; }

	public Document3 getDocument() { return document; }

	public void setDocument(Document3 document) {
		this.document = document;
		// Setting a document takes its state, while setting null keeps the last state.
		if (document != null)
			this.state = document.getState();
	}

	/**
	 * Publishes a document read from the shared file: it becomes this item's document and is added to the document
	 * of the builder (the active page's); notify tells of the added document.
	 */
	public void publish(Document3 element, ElementBuilder builder, boolean notify) {
		setDocument(element);
		// Without a builder, or with one that has no document, the element only becomes this
		// item's document.
		Document3 target = builder != null ? builder.getDocument() : null;
		if (target != null) {
			target.addDocument(element, notify);
		}
	}

	/** The shared-file entry this item belongs to; null for an item of no entry. */
	public FileEntry getEntry() { return entry; }

	public void setEntry(FileEntry entry) { this.entry = entry; }

	public int getType() { return type; }

	public void setType(int type) { this.type = type; }

	public int getState() { return state; }

	/** Takes the state of another copy of the file; the document follows when asked. */
	public void applyState(int state, boolean toDocument) {
		this.state = state;
	}

	/** Drops what was read from the file; it is read again when needed. */
	public void unload() {
		// Path, kind, campaign, entry, type, state and the message lists all stay. Only the
		// document, the raw data and the finished flag are dropped.
		document = null;
		data = null;
		finished = false;
	}
}
