package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HexFormat;

/**
 * A file of the shared folder that the file list ({@link FileListPanel}) follows: its path and
 * kind, its item, its state against the subscribed copy, where it stands in its validation, and
 * the ticks of the list. One entry is saved as one line ({@link #toLine}, {@link #parse}).
 */
public class FileEntry {

	/** separator of the fields of a saved line */
	public static final String SEPARATOR = "\t";

	private Path path;
	private Item4 item;
	/**
	 * UNDEFINED means the list does not follow the file yet (isTracked).
	 */
	private ChangeType3 status = ChangeType3.UNDEFINED;
	private PendingState pending;
	private Object profile;
	private boolean checked;
	private boolean ignored;
	private boolean filtered;
	private boolean processed;
	private long stamp;
	private String author = "";
	private String notes = "";
	private String editor;
	private String folder;
	/**
	 * Any negative id means no project (isDetached); -1 is the value of a new entry.
	 */
	private long projectId = -1;
	private EntryOwner owner;
	private Options2 options;
	private Reporter3 report;
	private Document3 document;
	private ElementBuilder elementBuilder;

	public FileEntry(Path path, ItemKind kind) {
		this.path = path;
		this.item = new Item4(path, kind, null);
		// The item points back to its entry; every place that replaces item must set this link
		// again.
		this.item.setEntry(this);
	}

	/** @return a new entry for the file, stamped with the file's time */
	public static FileEntry create(Path path, ItemKind kind) {
		FileEntry entry = new FileEntry(path, kind);
		// Milliseconds of the file's last change; File.lastModified gives 0 for a missing file.
		entry.stamp = path.toFile().lastModified();
		return entry;
	}

	/** @return the application's entry (its file list) for the file and kind, null when it has none */
	public static FileEntry find(Path path, ItemKind kind) {
		// A one-element array lets the lambda write the result; the first match wins, though every
		// entry is still visited.
		FileEntry[] found = new FileEntry[1];
		AppContext3.getInstance().getEntryRegistry().forEachFile(entry -> {
			if (found[0] == null && entry.getPath().equals(path) && entry.item.getKind() == kind)
				found[0] = entry;
		});
		return found[0];
	}

	/** @return a new entry for a file of the project, by the current user */
	public static FileEntry a(Path path, ItemKind kind, Campaign campaign) {
		FileEntry entry = new FileEntry(path, kind);
		// Replaces the item the constructor made with one that knows the campaign, so the back
		// link is set again.
		entry.item = new Item4(path, kind, campaign);
		entry.item.setEntry(entry);
		entry.author = SystemInfo.getInstance().getCurrentUser();
		return entry;
	}

	/**
	 * Reads an entry from a saved line: path, kind, status, stamp, author, checked, ignored; the entry belongs to config.
	 * @return the entry, or null when the line holds no path
	 */
	public static FileEntry parse(String line, Options2 config) {
		if (line == null || line.isBlank())
			return null;
		// Limit -1 keeps trailing empty fields, so "p\tKIND\tNEW\t0\t" gives five fields with an
		// empty author; a line with only a path gives one field and defaults for the rest.
		String[] f = line.split(SEPARATOR, -1);
		// A missing kind means Subscriptions.
		FileEntry entry = new FileEntry(Paths.get(f[0]), f.length > 1 ? kindOf(f[1]) : ItemKind.Subscriptions);
		entry.options = config;
		if (f.length > 2)
			entry.status = statusOf(f[2]);
		if (f.length > 3)
			entry.stamp = parseLong(f[3]);
		if (f.length > 4)
			entry.author = f[4];
		if (f.length > 5)
			entry.checked = Boolean.parseBoolean(f[5]);
		if (f.length > 6)
			entry.ignored = Boolean.parseBoolean(f[6]);
		return entry;
	}

	private static ItemKind kindOf(String name) {
		for (ItemKind k : ItemKind.values())
			if (k.name().equals(name))
				return k;
		// An unknown name falls back to a default rather than rejecting the line.
		return ItemKind.Subscriptions;
	}

	private static ChangeType3 statusOf(String name) {
		for (ChangeType3 c : ChangeType3.values())
			if (c.name().equals(name))
				return c;
		return ChangeType3.UNDEFINED;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** @return the entry as a saved line, its fields joined by the separator (a tab when it is empty) */
	public String toLine(String separator) {
		// The field order must match parse, which always splits on a tab, so only lines written
		// with the tab separator read back field by field.
		String sep = separator == null || separator.isEmpty() ? SEPARATOR : separator;
		return String.join(sep, path.toString(), item.getKind().name(), status.name(), Long.toString(stamp), author,
				Boolean.toString(checked), Boolean.toString(ignored));
	}

	/** Takes the path, item and stamp of a newer reading of the same file. */
	public void updateFrom(FileEntry other) {
		// The item object moves to this entry and is pointed back here, so the other entry's item
		// no longer points to it.
		this.path = other.path;
		this.item = other.item;
		this.item.setEntry(this);
		this.stamp = other.stamp;
	}

	/** Reads the file's time again. */
	public void refresh() {
		stamp = path.toFile().lastModified();
	}

	// ---- file ----------------------------------------------------------------------------------

	public Path getPath() { return path; }

	public String getPathName() { return path.toString(); }

	public String getName() { return path.getFileName().toString(); }

	public String getFullName() { return path.toAbsolutePath().toString(); }

	public File getSource() { return path.toFile(); }

	public long getSize() { return path.toFile().length(); }

	/** @return the time of the file (read again when asked), or the saved stamp */
	public Date getDate(boolean reload) {
		// Reloading overwrites the saved stamp with the file's current time.
		if (reload)
			refresh();
		return new Date(stamp);
	}

	public Date getModified(boolean reload) { return getDate(reload); }

	public void setStamp(long stamp) { this.stamp = stamp; }

	public Date getModifiedDate(boolean reload) { return getModified(reload); }

	/** @return the file's creation time (its time, or the saved stamp, when the file system keeps none or it is missing) */
	public Date getCreatedDate(boolean reload) {
		try {
			return new Date(Files.readAttributes(path, java.nio.file.attribute.BasicFileAttributes.class).creationTime().toMillis());
		} catch (IOException e) {
			// A file that cannot be read, such as a missing one, falls back to the stamp.
			return getDate(reload);
		}
	}

	/** Takes the stamp of the entry's document (the same as setStamp). */
	public void setPosition(long stamp) { setStamp(stamp); }

	/** @return the SHA-256 of the file's bytes in hex, or "" when it cannot be read */
	public String getChecksum(boolean reload) {
		try (InputStream in = Files.newInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] buf = new byte[8192];
			// The file is hashed in 8 KB chunks, never held whole in memory; the loop ends when
			// read returns -1.
			for (int n; (n = in.read(buf)) > 0;)
				md.update(buf, 0, n);
			return HexFormat.of().formatHex(md.digest());
		} catch (IOException | NoSuchAlgorithmException e) {
			// "" means unreadable; a real digest is always 64 hex characters.
			return "";
		}
	}

	public boolean isValid() { return path != null && path.toFile().isFile(); }

	// ---- item and document ---------------------------------------------------------------------

	public Item4 getItem() { return item; }

	public Item4 getModel() { return item; }

	public Item4 getType() { return item; }

	public Document3 getDocument(boolean load) { return document != null ? document : item.getDocument(); }

	public void setDocument(Document3 document) { this.document = document; }

	public ElementBuilder getElementBuilder(boolean load) { return elementBuilder; }

	public void setElementBuilder(ElementBuilder builder) { this.elementBuilder = builder; }

	public ElementBuilder getProject(boolean load) {
		ProjectRegistry registry = owner != null ? owner.getProjects() : null;
		// When the owner has a project registry the project is looked up by id there, and
		// elementBuilder is used only otherwise.
		return registry != null ? registry.findProject(projectId) : elementBuilder;
	}

	public long getProjectId() { return projectId; }

	/** @return whether the entry belongs to no project (it was never given one, or was taken out) */
	public boolean isDetached() { return projectId < 0; }

	public void setProjectId(long id) { this.projectId = id; }

	public EntryOwner getOwner() { return owner; }

	public void setOwner(EntryOwner owner) { this.owner = owner; }

	public Options2 getOptions() { return options; }

	public void setOptions(Options2 options) { this.options = options; }

	public Reporter3 getReport() { return report; }

	public void setReport(Reporter3 report) { this.report = report; }

	public String getLogText() { return notes; }

	public String getLogName() { return getLogText(); }

	public void setLogText(String notes) { this.notes = notes == null ? "" : notes; }

	public String getAuthor() { return author; }

	public void setAuthor(String author) { this.author = author == null ? "" : author; }

	/** @return the user who last changed the shared file; its author until someone else did */
	public String getEditor() { return editor != null ? editor : author; }

	public void setEditor(String editor) { this.editor = editor; }

	/** @return the name of the shared folder the file lies in: the one it was submitted to, else its parent folder's */
	public String getFolder() {
		if (folder != null)
			return folder;
		Path parent = path.getParent();
		// "/data/shared/a.dwg" gives "shared"; a file with no named parent folder gives "".
		return parent != null && parent.getFileName() != null ? parent.getFileName().toString() : "";
	}

	public void setFolder(String folder) { this.folder = folder; }

	/** Names the file's item (its label in the lists) and records the format it is written in. */
	public void setLabel(String label) { item.label = label; }

	public void setFormat(String format) { item.format = format; }

	/** @return a line about the file for its notification card: its folder, who changed it last, and when */
	public String getInfo() {
		// Uses the default locale's date format and the saved stamp, without reading the file's
		// time again.
		return getFolder() + " - " + getEditor() + ", " + java.text.DateFormat.getDateTimeInstance().format(getDate(false));
	}

	/** @return the text a card shows under the file: the notes given when it was submitted */
	public String getTooltip() { return getLogText(); }

	public Object getProfile() { return profile; }

	public void setProfile(Object profile) { this.profile = profile; }

	// ---- state ---------------------------------------------------------------------------------

	public ChangeType3 getStatus() { return status; }

	public void setStatus(ChangeType3 status) { this.status = status; }

	public void setState(ChangeType3 status) { setStatus(status); }

	/** Marks the state unless the file is gone: a deleted file stays deleted. */
	public void markStatus(ChangeType3 status) {
		// Once DELETED, only another DELETED is accepted; setStatus and applyStatus set any state
		// without this check.
		if (this.status != ChangeType3.DELETED || status == ChangeType3.DELETED)
			this.status = status;
	}

	/** Sets the state, and the entry counts as processed once it is up to date. */
	public void applyStatus(ChangeType3 status) {
		this.status = status;
		// processed is only ever set here, never cleared; only setProcessed clears it.
		if (status == ChangeType3.UP_TO_DATE)
			processed = true;
	}

	/** @return the state of the shared file against its copy: deleted when the file is gone, outdated when newer */
	public ChangeType3 getChangeType(boolean reload) {
		// A missing file reads as DELETED whatever the saved state; nothing is stored.
		if (!path.toFile().exists())
			return ChangeType3.DELETED;
		// The stamp is not updated here, so the file keeps reading as OUTDATED until refresh or
		// setStamp.
		if (reload && path.toFile().lastModified() > stamp)
			return ChangeType3.OUTDATED;
		return status;
	}

	public boolean isProcessed(boolean reload) { return processed; }

	public void setProcessed(boolean processed) { this.processed = processed; }

	public PendingState getPending() { return pending; }

	public PendingState getPendingState() { return pending; }

	public void setPendingState(PendingState pending) { this.pending = pending; }

	/** @return whether the file lives only here, without an owner that shares it */
	public boolean isLocalOnly() { return owner == null; }

	/** @return whether the list already follows the file: it has a state against the subscribed copy */
	public boolean isTracked() { return status != ChangeType3.UNDEFINED; }

	public boolean isChecked() { return checked; }

	public void setChecked(boolean checked) { this.checked = checked; }

	public boolean isExcluded() { return ignored; }

	public void setIgnored(boolean ignored) { this.ignored = ignored; }

	/**
	 * Hidden covers both filtered and ignored entries; isExcluded covers only ignored ones.
	 */
	public boolean isHidden() { return filtered || ignored; }

	public void setFiltered(boolean filtered) { this.filtered = filtered; }

	@Override
	public String toString() { return getName(); }
}
