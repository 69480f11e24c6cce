package unnamed;

import geom.DoublePoint3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * An indexed point-cloud document: the output folder of a conversion, with the run settings that build it, its
 * bounds, offset and scale, the converter that holds its tree (the result, an instance of the element type), the
 * progress of the writing and the levels written so far. Its state, with the tree (each node's parent, octant,
 * bounds, point bytes, their offset and file), is kept beside the data in a small properties file, so that a converted
 * folder can be loaded again with its tree.
 *
 * @param <T> type of the converter the document holds
 */
public class Document2<T extends ConverterBase> {
	/** Write mode of an index build: the points go to the data file as they are (see {@link #write}). */
	public static final int RAW_MODE = 1;
	/** Write mode of a converted document: its state is written. */
	public static final int STATE_MODE = 0;

	static final String STATE_FILE = "document.properties";

	public final Class<T> elementType;
	public RunSettings config;
	/** Bounds of the tree the build writes (a cube around the points). */
	public BoundingBox2 boundingBox;
	/** Bounds of the points themselves. */
	public BoundingBox2 bounds;
	public int mode = STATE_MODE;
	/** Points in the buffer and behind the size supplier. */
	public int count;
	/** Bytes written before the points that the size supplier writes. */
	public ByteArrayOutputStream buffer;
	public long size;
	/** Writes the remaining points and tells how many they were. */
	public LongSupplier sizeSupplier;
	public int levelCount;
	public int currentLevel;

	private final FileFormat format;
	private Path path;
	private T result;
	private DoublePoint3 offset = new DoublePoint3();
	private double scale = 1;
	private long timestamp;
	private float progress;
	private boolean isNew = true;
	private boolean writing;

	/** The document of a folder. */
	public Document2(Class<T> elementType, Path path) {
		this(elementType, path, null);
	}

	/** The document a build with these settings writes (into their output folder when no path is given). */
	public Document2(Class<T> elementType, Path path, RunSettings config) {
		this(elementType, config, FileFormat.FORMAT_POINT_CLOUD_DEFAULT, path, null);
	}

	/** A document in the given format that takes the settings, offset and scale of a template, when one is given. */
	public Document2(Class<T> elementType, RunSettings config, FileFormat format, Path path, Document2<T> template) {
		this.elementType = elementType;
		this.format = format == null ? FileFormat.FORMAT_POINT_CLOUD_DEFAULT : format;
		// A template's settings object is shared, not copied, so changes through either document
		// show in both.
		this.config = config != null ? config : template != null ? template.config : new RunSettings();
		this.path = path != null ? path : this.config.basePath;
		if (template != null) {
			offset = new DoublePoint3(template.offset);
			scale = template.scale;
		}
	}

	/** Makes the folder, and the converter when the document has none yet: a saved folder's with its tree. */
	public void initialize() {
		if (path != null) {
			path.toFile().mkdirs();
			// The state file alone decides whether the folder is a saved document; with no path
			// the document stays new.
			isNew = !Files.exists(path.resolve(STATE_FILE));
		}
		if (result == null) {
			result = newResult();
			if (!isNew) {
				try {
					restore(readState());
				} catch (IOException e) {
					Log.logger.error(path + ": " + e.getMessage());
					// The converter is dropped so that a later initialize makes it again and
					// retries the restore.
					result = null;
					throw new UncheckedIOException(e);
				}
			}
		}
	}

	/** Takes the built tree (the build's converter) into the document. */
	public void setResult(T result) {
		this.result = result;
	}

	private T newResult() {
		try {
			// The no-argument constructor is tried first; the one taking a tree is the fallback.
			return elementType.getDeclaredConstructor().newInstance();
		} catch (NoSuchMethodException e) {
			try {
				// a converter made over its tree starts without one
				return elementType.getDeclaredConstructor(CachedShape.class).newInstance((CachedShape) null);
			} catch (ReflectiveOperationException e2) {
				throw new IllegalStateException(elementType.getName(), e2);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(elementType.getName(), e);
		}
	}

	/** Reads the state saved in the folder, then initializes (a new converter takes the saved tree). */
	public void load() throws IOException {
		// The state is read before initialize, so a folder without a state file throws here before
		// anything is made. An existing converter takes the state now; a new one takes it inside
		// initialize, which reads the file again.
		Properties state = readState();
		if (result != null)
			restore(state);
		initialize();
	}

	private Properties readState() throws IOException {
		Properties state = new Properties();
		try (Reader in = Files.newBufferedReader(path.resolve(STATE_FILE), StandardCharsets.UTF_8)) {
			state.load(in);
		}
		return state;
	}

	/** Takes the saved offset, scale, counts and the tree: the nodes come back with their files and the layout. */
	private void restore(Properties state) {
		// Exactly three whitespace-separated numbers are expected; fewer fail to parse.
		String[] o = state.getProperty("offset", "0 0 0").trim().split("\\s+");
		offset = new DoublePoint3(Double.parseDouble(o[0]), Double.parseDouble(o[1]), Double.parseDouble(o[2]));
		scale = Double.parseDouble(state.getProperty("scale", "1"));
		levelCount = Integer.parseInt(state.getProperty("levels", "0"));
		count = Integer.parseInt(state.getProperty("points", "0"));
		timestamp = Long.parseLong(state.getProperty("timestamp", "0"));
		// The settings' layout wins; the converter's output type is used only when they have none.
		if (config.tree == null)
			config.tree = result.getOutputType();
		int nodes = Integer.parseInt(state.getProperty("nodes", "0"));
		if (nodes > 0 && result.getShape() == null)
			result.setRoot(Node8.create());
		List<CachedShape> restored = new ArrayList<>();
		for (int i = 0; i < nodes; i++) {
			// Fields: parent index, octant, min x y z, max x y z, bytes, timestamp, file. The
			// limit of 11 keeps spaces inside the file name. Example: "0 5 0.0 0.0 0.0 1.0 1.0 1.0
			// 4096 0 r5.bin" is octant 5 of node 0.
			String[] v = state.getProperty("node." + i).split(" ", 11);
			int parent = Integer.parseInt(v[0]);
			// Node 0 reuses the converter's root; the others are made fresh.
			CachedShape node = i == 0 ? result.getShape() : Node8.create();
			node.setBoundingBox(new BoundingBox2(new DoublePoint3(Double.parseDouble(v[2]), Double.parseDouble(v[3]),
					Double.parseDouble(v[4])), new DoublePoint3(Double.parseDouble(v[5]), Double.parseDouble(v[6]),
					Double.parseDouble(v[7]))));
			// The parent must come earlier in the list; state() writes breadth-first, so it always
			// does.
			CachedShape up = parent < 0 ? null : restored.get(parent);
			// The timestamp field goes before the byte count; an entry without a file field has no
			// file.
			node.restore(v.length < 11 ? null : path.resolve(v[10]), Long.parseLong(v[9]), Long.parseLong(v[8]), up,
					Byte.parseByte(v[1]), config.tree, true);
			node.setParent(up);
			restored.add(node);
		}
		// The root is linked back and its sizes summed only once every node is in place.
		if (!restored.isEmpty()) {
			result.getShape().setSurface(result);
			result.getShape().computeTotalSize();
		}
		// The tree bounds become the root's box; with no nodes the current bounds stay.
		boundingBox = restored.isEmpty() ? boundingBox : new BoundingBox2(restored.get(0).getBoundingBox());
	}

	/** Writes the state into the folder. */
	public void save() throws IOException {
		path.toFile().mkdirs();
		try (Writer out = Files.newBufferedWriter(path.resolve(STATE_FILE), StandardCharsets.UTF_8)) {
			state().store(out, elementType.getSimpleName());
		}
		isNew = false;
	}

	private Properties state() {
		Properties state = new Properties();
		state.setProperty("offset", offset.x + " " + offset.y + " " + offset.z);
		state.setProperty("scale", Double.toString(scale));
		state.setProperty("levels", Integer.toString(levelCount));
		state.setProperty("points", Integer.toString(count));
		state.setProperty("timestamp", Long.toString(timestamp));
		List<CachedShape> nodes = new ArrayList<>();
		// A root with an invalid box saves no nodes at all.
		if (result != null && result.getShape() != null && BoundingBox2.isValid(result.getShape().getBoundingBox()))
			nodes.add(result.getShape());
		// The list grows while it is walked, giving breadth-first order with each parent indexed
		// before its children.
		for (int i = 0; i < nodes.size(); i++) {
			CachedShape node = nodes.get(i);
			BoundingBox2 box = node.getBoundingBox();
			DoublePoint3 min = box.getMin(), max = box.getMax();
			CachedShape parent = node.getParent();
			int octant = parent == null ? 0 : parent.children.indexOf(node);
			Path file = node.getFile();
			// A node with a non-negative timestamp or no file saves its capacity; otherwise it
			// saves the length of its file on disk.
			long bytes = node.getTimestamp() >= 0 || !node.hasFile() ? node.getCapacity() : file.toFile().length();
			state.setProperty("node." + i, (parent == null ? -1 : nodes.indexOf(parent)) + " " + octant + " " + min.x + " "
					+ min.y + " " + min.z + " " + max.x + " " + max.y + " " + max.z + " " + bytes + " "
					+ Math.max(0, node.getTimestamp())
					+ (file == null ? "" : " " + path.toAbsolutePath().relativize(file.toAbsolutePath())));
			if (node.children != null)
				for (OctreeNode child : node.children)
					if (child instanceof CachedShape shape)
						nodes.add(shape);
		}
		state.setProperty("nodes", Integer.toString(nodes.size()));
		return state;
	}

	public T getResult() {
		return result;
	}

	public ConverterBase getConverter() {
		return result;
	}

	public Path getPath() {
		return path;
	}

	/** @return the data file of the document in its folder */
	public File getFile() {
		return path.resolve(format.getFileName()).toFile();
	}

	/** @return the point layout of the build (one for all point types) */
	public Sizer getLayout(Object pointType) {
		// The point type is ignored: every point type shares the one layout.
		return config.tree;
	}

	/** Takes the attributes of the source's points into the point layout of the build. */
	public void assignAttributes(double scale, RecordSet attributes, AccessMode mode) {
		this.scale = scale;
		config.partitioner = attributes;
		config.tree = ConverterBase.convert(attributes, 0, mode)[0];
	}

	public DoublePoint3 getOffset() {
		return new DoublePoint3(offset);
	}

	public void setOffset(DoublePoint3 offset) {
		// The offset is copied in and out, so callers never share it; null means the origin.
		this.offset = offset == null ? new DoublePoint3() : new DoublePoint3(offset);
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	/** @return whether the folder held no saved document when it was initialized */
	public boolean isNew() {
		return isNew;
	}

	/** Starts writing into the folder (made when missing): the progress starts over. */
	public void begin() {
		if (path != null)
			path.toFile().mkdirs();
		writing = true;
		progress = 0;
	}

	/** Ends writing. */
	public void end() {
		writing = false;
		progress = 100;
	}

	public boolean isWriting() {
		return writing;
	}

	/** Saves the state, so that the folder matches what was written; a failure is logged. */
	public boolean sync() {
		try {
			save();
			return true;
		} catch (IOException e) {
			Log.logger.error(path + ": " + e.getMessage());
			return false;
		}
	}

	/** Makes the write state whole before {@link #write}: an empty buffer and no supplier write nothing. */
	public void prepare() {
		if (buffer == null) {
			buffer = new ByteArrayOutputStream();
		}
		if (sizeSupplier == null) {
			// Defaults keep write free of null checks: an empty buffer and a supplier that writes
			// 0 points.
			sizeSupplier = () -> 0;
		}
	}

	/**
	 * In raw mode writes the buffer, then lets the size supplier write the remaining points to the same stream;
	 * otherwise writes the document's state.
	 *
	 * @param listener told the share (0..1) written
	 * @return the bytes written
	 */
	public long write(OutputStream out, Consumer<? super Float> listener) throws IOException {
		prepare();
		if (mode != RAW_MODE) {
			// The state is stored in memory first so the returned size is the exact byte count
			// written.
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			state().store(text, elementType.getSimpleName());
			text.writeTo(out);
			out.flush();
			listener.accept(1f);
			return text.size();
		}
		buffer.writeTo(out);
		long written = buffer.size();
		// Share of the buffer within size: 1000 buffered of 4000 gives 0.25. No points counts as
		// done, and max(1, size) avoids dividing by zero.
		listener.accept(count == 0 ? 1f : (float) written / Math.max(1, size));
		long points = sizeSupplier.getAsLong();
		out.flush();
		// The supplier returns points, not bytes: 500 points at a stride of 16 add 8000. Without a
		// layout they add nothing.
		written += points * (config.tree == null ? 0 : config.tree.getStride());
		listener.accept(1f);
		return written;
	}

	/**
	 * Starts counting levels: a depth-first pass raises {@link #currentLevel} to the number of levels it finds; the
	 * levels written count their points again.
	 */
	public void prepareLevels() {
		currentLevel = 0;
		levelCount = 0;
		count = 0;
		progress = 0;
	}

	public boolean hasLevels() {
		return currentLevel > 0;
	}

	/** Ends writing the levels: all of them are written. */
	public void finishLevels() {
		// Marks every counted level as written.
		currentLevel = levelCount;
		progress = 100;
	}

	@Override
	public String toString() {
		return elementType.getSimpleName() + " " + path + (boundingBox == null ? "" : " " + boundingBox) + " "
				+ new Date(timestamp);
	}
}
