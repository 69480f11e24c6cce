package unnamed;

import geom.Matrix4;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.util.Pair;

/**
 * Puts a document that a loader read from a file into the project as a scene of the app: the document goes under
 * the target element (taking its campaign in link mode), and is written as a scene file (the given scene bytes, or
 * the document itself) into the target campaign's folder, or beside the source file when there is no campaign. The
 * resources the source refers to (mapped from their place to the place in the project) are copied with it. The
 * scene bytes are zipped on request.
 */
public class SceneExporter {
	private final Document3 document;
	private final File source;
	private final FileFormat format;
	private final boolean linkMode;
	private final boolean hidden;
	private final boolean attach;
	private final boolean replace;
	private final boolean strict;
	private final ElementBuilder target;
	private final Matrix4 transform;
	private final boolean flatten;
	private final boolean compress;
	private final byte[] data;
	private final boolean write;
	private final ProgressWorker monitor;
	private final Map<Path, Path> mappings = new LinkedHashMap<>();

	/**
	 * @param document    the document the loader made
	 * @param source      the file it was read from
	 * @param format      the format of that file
	 * @param linkMode    whether the document joins the target's campaign
	 * @param hidden      whether the document stays hidden in its parent
	 * @param attach      whether the document is put under the target element
	 * @param replace     whether a scene file that is there already is replaced (else it is kept and nothing written)
	 * @param strict      whether a failure to write the scene file is an error (else it is logged)
	 * @param target      the element the document goes under, or null
	 * @param transform   the transform from the file's coordinates into the project's, or null
	 * @param flatten     whether the document's sub-documents are moved up into it
	 * @param compress    whether the scene file is zipped
	 * @param data        the scene file's bytes as the loader made them, or null to write the document itself
	 * @param write       whether a scene file is written
	 * @param resources   what the loader read besides the document (its scene bytes hold them), or null
	 * @param attachments the loader's attachments (its scene bytes hold them), or null
	 * @param monitor     the worker that shows the progress, or null
	 */
	public SceneExporter(Document3 document, File source, LoadStatus format, boolean linkMode, boolean hidden,
			boolean attach, boolean replace, boolean strict, ElementBuilder target, Matrix4 transform, boolean flatten,
			boolean compress, byte[] data, boolean write, Object resources, Object attachments, ProgressWorker monitor) {
		// Delegates with the load status's file type, so the status itself must not be null.
		this(document, source, format.getType(), linkMode, hidden, attach, replace, strict, target, transform, flatten,
				compress, data, write, resources, attachments, monitor);
	}

	public SceneExporter(Document3 document, File source, FileFormat format, boolean linkMode, boolean hidden,
			boolean attach, boolean replace, boolean strict, ElementBuilder target, Matrix4 transform, boolean flatten,
			boolean compress, byte[] data, boolean write, Object resources, Object attachments, ProgressWorker monitor) {
		this.document = document;
		this.source = source;
		this.format = format;
		this.linkMode = linkMode;
		this.hidden = hidden;
		this.attach = attach;
		this.replace = replace;
		this.strict = strict;
		this.target = target;
		this.transform = transform;
		this.flatten = flatten;
		this.compress = compress;
		this.data = data;
		this.write = write;
		this.monitor = monitor;
	}

	/** Where the resources the source refers to go in the project (their place in the source -> in the project). */
	public void setMappings(Map<Path, Path> mappings) {
		// The given map is copied in its order and the previous mappings are dropped; null leaves
		// none.
		this.mappings.clear();
		if (mappings != null) {
			this.mappings.putAll(mappings);
		}
	}

	/** Puts the document into the project and writes its scene file. */
	public void export() {
		// Without a document nothing is changed, written or reported, not even the progress.
		if (document == null) {
			return;
		}
		Campaign campaign = target != null ? target.getCampaign() : null;
		// Outside link mode the document keeps its own campaign, yet its scene file still goes to
		// the target's campaign folder.
		if (linkMode && campaign != null) {
			document.setCampaign(campaign);
		}
		// The identity test keeps a document from being added as its own child.
		if (attach && target != null && target.getDocument() != null && target.getDocument() != document) {
			target.getDocument().addChild(document);
		}
		// A null format is stored as an empty name, so the key is always written.
		document.setMeta("source.format", format == null ? "" : format.getName(), true);
		document.setMeta("source.hidden", String.valueOf(hidden), true);
		document.setMeta("source.flatten", String.valueOf(flatten), true);
		if (transform != null) {
			document.setMeta("source.transform", Transforms.describe(transform), true);
		}
		document.setModified(new Date(), true);
		if (write) {
			writeScene(campaign);
		}
		// Progress reaches 100 even when writing failed and was only logged.
		if (monitor != null) {
			monitor.updateProgress(100f);
		}
	}

	/**
	 * The folder the scenes of a campaign are written to (its folder; the system's temporary folder without a
	 * campaign folder), and whether this call made it.
	 *
	 * @param create whether the folder is made when it is not there
	 */
	public static Pair<Path, Boolean> resolvePath(Campaign campaign, boolean create) {
		// Without a campaign or a campaign folder, scenes go to the system's temporary folder.
		Path folder = campaign != null && campaign.getDirectory() != null ? campaign.getDirectory()
				: Path.of(System.getProperty("java.io.tmpdir"));
		boolean made = false;
		// made stays false when the folder was already there or could not be made; the folder is
		// returned either way.
		if (create && !Files.isDirectory(folder)) {
			try {
				Files.createDirectories(folder);
				made = true;
			} catch (IOException e) {
				Log.logger.error("cannot make the folder " + folder + ": " + e.getMessage());
			}
		}
		return new Pair<>(folder, made);
	}

	private void writeScene(Campaign campaign) {
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		// Only the last extension is cut, and a name whose only dot is its first character keeps
		// it: "scan.v2.e57" gives "scan.v2", ".cloud" stays ".cloud".
		String base = dot > 0 ? name.substring(0, dot) : name;
		// The campaign folder is not made here but by createDirectories below; without a campaign
		// the scene goes beside the source.
		Path folder = campaign != null ? resolvePath(campaign, false).getKey()
				: source.getAbsoluteFile().getParentFile().toPath();
		File file = folder.resolve(base + "." + FileAcceptor.MSZ.getType().getExtension().getExtension()).toFile();
		try {
			// A kept file also skips the resource copies and leaves the document's path unchanged.
			if (file.exists() && !replace) {
				Log.logger.info("scene file kept: " + file);
				return;
			}
			Files.createDirectories(folder);
			if (data != null && compress) {
				try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file.toPath()))) {
					// The archive holds one entry, named like the file itself.
					zip.putNextEntry(new ZipEntry(file.getName()));
					zip.write(data);
					zip.closeEntry();
				}
			} else if (data != null) {
				Files.write(file.toPath(), data);
			} else {
				EntryReader.write(document, file);
			}
			for (Map.Entry<Path, Path> mapping : mappings.entrySet()) {
				// Mapped places resolve against the scene folder, so resources keep their place
				// relative to the scene file.
				Path to = folder.resolve(mapping.getValue());
				Files.createDirectories(to.toAbsolutePath().getParent());
				// Resources already in the project are overwritten.
				Files.copy(mapping.getKey(), to, StandardCopyOption.REPLACE_EXISTING);
			}
			// Set only after the scene and every resource were written; a failure leaves the old
			// path.
			document.setPath(file.toPath());
		} catch (IOException e) {
			// Files written before the failure stay; nothing is undone.
			if (strict) {
				throw new IllegalStateException("cannot write the scene file " + file, e);
			}
			Log.logger.error("cannot write the scene file " + file + ": " + e.getMessage());
		}
	}
}
