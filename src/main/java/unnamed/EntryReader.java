package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.FloatPoint3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import annotations.Nullable;

import org.jogamp.vecmath.Tuple3f;

/**
 * Reads and writes the entries of a shape's saved state: a position as the text line "x, y, z" (info lines) or as
 * three floats (binary state). A position may be kept in the coordinates of a frame ({@link Options2}): it is
 * stored in the frame's coordinates and read back into world coordinates.
 */
public final class EntryReader {

	private EntryReader() {
	}

	/**
	 * @param frame the frame the text is in (an {@link Options2}), or null for world coordinates
	 * @return the point the text "x, y, z" names, in world coordinates; null when the text is not a point
	 */
	public static DoublePoint3 parse(String text, Object frame) {
		// Text that is not a point comes back null and ends the parse here.
		ClickEvent p = Numeric.parse(text);
		if (p == null) {
			return null;
		}
		DoublePoint3 point = new DoublePoint3(p.x(), p.y(), p.z());
		// Only an Options2 frame converts the point; any other object or null keeps the parsed
		// values as world coordinates.
		return frame instanceof Options2 options ? Options2.toWorld(point, options) : point;
	}

	/** @return the point as the text "x, y, z" that {@link #parse} reads */
	public static String format(Tuple3f point) {
		// A null point gives empty text instead of failing.
		return point == null ? "" : Numeric.format(new DoublePoint3(point));
	}

	/** @see #format(Tuple3f) */
	public static String describe(Tuple3f point) {
		return format(point);
	}

	/** Writes the point as three floats, in the frame's coordinates when a frame (an {@link Options2}) is given. */
	public static void write(Tuple3f point, Object frame, DataOutputStream out) throws IOException {
		// A null point is replaced by a new FloatPoint3, so the stream always gets three floats
		// and a reader stays aligned.
		Tuple3f p = point == null ? new FloatPoint3() : point;
		if (frame instanceof Options2 options) {
			// The frame coordinates come back as doubles and are narrowed to float, so precision
			// past float is lost on the way out.
			DoublePoint3 local = Options2.project(p, options);
			p = new FloatPoint3((float) local.x, (float) local.y, (float) local.z);
		}
		out.writeFloat(p.x);
		out.writeFloat(p.y);
		out.writeFloat(p.z);
	}

	/**
	 * Reads a point that {@link #write(Tuple3f, Object, DataOutputStream)} wrote into the target, in world coordinates.
	 *
	 * @param source name of the source the state is read from, for the error message
	 */
	public static void read(DataInputStream in, String source, Object frame, Tuple3f target) throws IOException {
		try {
			// Java evaluates arguments left to right, so the three floats land as x, y, z in the
			// order write put them.
			target.set(in.readFloat(), in.readFloat(), in.readFloat());
		} catch (IOException e) {
			// The source name is prefixed to the message and the original exception is kept as the
			// cause.
			throw new IOException(source == null ? e.getMessage() : source + ": " + e.getMessage(), e);
		}
		// Converted only after all three floats are read, which undoes the projection that write
		// applied for the same frame.
		if (frame instanceof Options2 options) {
			DoublePoint3 world = Options2.toWorld(new DoublePoint3(target), options);
			target.set((float) world.x, (float) world.y, (float) world.z);
		}
	}
	/**
	 * Writes the header of a scene section in the form {@link #readHeader} reads: the section's name, source, version,
	 * style, data, label, list of entries and format; empty values are left out.
	 *
	 * @param context the program's context, whose user is named as the section's author
	 * @throws java.io.UncheckedIOException when the header can't be written
	 */
	public static void read(String name, String source, int version, String style, @Nullable Object data,
			String label, String list, @Nullable AppContext3 context, DataOutputStream out, String format) {
		// Despite its name, this overload writes a header; null or empty text values are dropped.
		Settings3 header = new Settings3();
		String[] keys = {"name", "source", "style", "label", "list", "format"};
		String[] values = {name, source, style, label, list, format};
		for (int i = 0; i < keys.length; i++) {
			if (values[i] != null && !values[i].isEmpty()) {
				header.put(keys[i], values[i]);
			}
		}
		// The version is always written, 0 included.
		header.put("version", Integer.valueOf(version));
		// A null data value is dropped by writeHeader, which skips nulls.
		header.put("data", data);
		// The author is written only when both the context and its user exist.
		if (context != null && context.getUser() != null) {
			header.put("author", context.getUser().toString());
		}
		try {
			writeHeader(out, header);
		} catch (IOException e) {
			// Wrapped so that callers need not declare IOException.
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * Reads a shared document file (the program's own scene form, see {@link #write(Document3, java.io.File)}) in the
	 * background into the target's tree: the file is copied into the work folder and read from the copy with the
	 * scene loader (the shared file stays free for others); a document read that hangs nowhere goes under the target's
	 * document, owned by the user. The progress (percent, name) is told as it goes. The future completes on the event
	 * thread (so a modal dialog shown until it completes is shown first), with FILEOK and the copy as output file, or
	 * with ERROR and the reason in its log. The file name, document time, system, workspace, year, period and origin
	 * are the caller's own record of the share (see Document3.setResult).
	 */
	public static java.util.concurrent.CompletableFuture<DocumentData> readAsync(java.io.File file, String name,
			java.io.File workFolder, ElementBuilder target, String fileName, long documentTime, SystemInfo info,
			String user, AppContext4 workspace, String year, String period,
			java.util.function.BiConsumer<Float, String> progress, String origin) {
		java.util.concurrent.CompletableFuture<DocumentData> future = new java.util.concurrent.CompletableFuture<>();
		// The copy and the parse run off the event thread; only the completion goes back to it.
		Thread reader = new Thread(() -> {
			DocumentData result = new DocumentData();
			try {
				progress.accept(0f, name);
				// The copy keeps the file's name in the work folder and overwrites an earlier copy
				// of the same name; its attributes are copied too.
				java.nio.file.Path copy = workFolder.toPath().resolve(file.getName());
				java.nio.file.Files.copy(file.toPath(), copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING,
						java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
				progress.accept(50f, name);
				Document3 document = target.getDocument();
				// Without a document or document context, the shared AppContext3 instance is used.
				AppContext3 context = document != null && document.getAppContext() != null ? document.getAppContext()
						: AppContext3.getInstance();
				SceneLoader loader = new SceneLoader(context, target.getCampaign(), name, result.getLog());
				ExportOptions options = new ExportOptions();
				options.archiveOptions = target;
				loader.setOptions(options);
				Document3 read;
				try (java.io.InputStream in = java.nio.file.Files.newInputStream(copy)) {
					// Parsed from the copy, never from the shared file.
					read = loader.createParser(new CountingDataInput(in));
				}
				if (read == null) {
					result.setStatus(ModelListener2.ERROR);
					result.getLog().addError("can't read " + file);
				} else {
					read.setOwner(user);
					// Only a different document with no parent is attached; this keeps the target
					// from being added under itself and keeps a placed document from being moved.
					if (document != null && read != document && read.getParent() == null) {
						document.addChild(read);
					}
					result.setOutputFile(copy.toFile());
					result.setStatus(ModelListener2.FILEOK);
				}
				// Reached after a failed parse as well; an exception skips it, so progress stops
				// below 100.
				progress.accept(100f, name);
			} catch (Exception e) {
				result.setStatus(ModelListener2.ERROR);
				result.getLog().addException(e);
			}
			// Completing through invokeLater means stages chained on the future run on the event
			// thread.
			javax.swing.SwingUtilities.invokeLater(() -> future.complete(result));
		}, "read " + name);
		// A daemon thread, so a hung read does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		return future;
	}

	/**
	 * Writes a document as a scene file that SceneLoader reads back (see {@link #serialize}).
	 *
	 * @param file the scene file; its folder is made when missing
	 */
	public static void write(Document3 document, java.io.File file) throws IOException {
		// Made absolute so that a bare file name still has a parent folder to check.
		java.io.File folder = file.getAbsoluteFile().getParentFile();
		if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("can't make the folder " + folder);
		}
		// The whole file is built in memory first; if serialize throws, the file is left
		// untouched.
		java.nio.file.Files.write(file.toPath(), serialize(document, true, true, false, null, null));
	}

	/**
	 * A document as the bytes of a scene file that SceneLoader reads back: the file header ({@link #writeHeader}: name,
	 * label, and the import session and label when given), the number of documents of the tree with each one's entry
	 * header (id, name, parent id; the form the model collector writes), then true, the number of items and each item
	 * in its binary form ({@link Node7#writeNode}: type id and data, what DiagramReader.read reads). The three flags
	 * are taken as the caller's request for the whole document; this plain form always holds all of it.
	 *
	 * @param sessionId the import session the document came from, or null
	 * @param label     the label of that import, or null
	 */
	public static byte[] serialize(Document3 document, boolean documents, boolean items, boolean compact,
			String sessionId, String label) throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			Settings3 header = new Settings3();
			header.put("name", document.getName());
			header.put("label", document.getLabel());
			header.put("sessionId", sessionId);
			header.put("importLabel", label);
			writeHeader(out, header);
			java.util.List<Document3> tree = new java.util.ArrayList<>();
			// The root goes first, so it is entry 0 and its header never gets a parent.
			tree.add(document);
			document.forEachDocument(tree::add);
			out.writeInt(tree.size());
			for (Document3 entry : tree) {
				Settings3 entryHeader = new Settings3();
				// toIntExact throws ArithmeticException for an id outside the int range rather
				// than writing a truncated id.
				entryHeader.put("id", Integer.valueOf(Math.toIntExact(entry.getId())));
				entryHeader.put("name", entry.getLabel());
				// The root gets no parent even when it has one, so the file stands alone.
				if (entry != document && entry.getParentDocument() != null) {
					entryHeader.put("parent", Integer.valueOf(Math.toIntExact(entry.getParentDocument().getId())));
				}
				writeHeader(out, entryHeader);
			}
			java.util.List<Node7> nodes = new java.util.ArrayList<>();
			document.forEachNode(nodes::add);
			// The true marker comes before the item count; the reader expects it there.
			out.writeBoolean(true);
			out.writeInt(nodes.size());
			Exporter2 exporter = new Exporter2().setOutput(out);
			for (Node7 node : nodes) {
				node.writeNode(exporter);
			}
		}
		// The stream is closed by now, so everything is flushed into the byte array.
		return bytes.toByteArray();
	}

	/**
	 * Writes a header in the form {@link #readHeader} reads: the number of values, then each value's key (as text), type
	 * tag and value. Integers, longs, booleans, floating-point numbers and nested headers keep their type; any other
	 * value is written as its text. Values that are null are left out.
	 */
	public static void writeHeader(DataOutputStream out, Settings3 header) throws IOException {
		// Non-null pairs are gathered first because their count has to be written before them and
		// must match.
		java.util.List<java.util.Map.Entry<Object, Object>> values = new java.util.ArrayList<>();
		for (java.util.Map.Entry<Object, Object> entry : header.entries()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				values.add(entry);
			}
		}
		out.writeInt(values.size());
		for (java.util.Map.Entry<Object, Object> entry : values) {
			out.writeUTF(entry.getKey().toString());
			Object value = entry.getValue();
			// Short and Byte widen to 'I', and Float widens to 'D' below, so they read back as
			// Integer and Double.
			if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
				out.writeByte('I');
				out.writeInt(((Number) value).intValue());
			} else if (value instanceof Long l) {
				out.writeByte('J');
				out.writeLong(l);
			} else if (value instanceof Double || value instanceof Float) {
				out.writeByte('D');
				out.writeDouble(((Number) value).doubleValue());
			} else if (value instanceof Boolean b) {
				out.writeByte('Z');
				out.writeBoolean(b);
			} else if (value instanceof Settings3 nested) {
				out.writeByte('M');
				writeHeader(out, nested);
			} else {
				// Any other value is stored as its toString and reads back as a String; writeUTF
				// fails for text over 65535 encoded bytes.
				out.writeByte('S');
				out.writeUTF(value.toString());
			}
		}
	}

	/**
	 * Reads a header of a scene file (the file's own, or one entry's, see Document3.readEntryHeader): the number of
	 * values, then each value as its key (UTF) and a type tag with the value: 'S' text (UTF), 'I' int, 'J' long,
	 * 'D' double, 'Z' boolean, 'M' a nested header of the same form.
	 *
	 * @param handler told why the header can't be read (null: the log)
	 * @return the values by key; null when the input holds no header of this form
	 */
	@Nullable
	public static Settings3 readHeader(DataInputStream in, @Nullable ParserSettings2 handler) {
		try {
			int count = in.readInt();
			// A negative count means this is not a header, so the read stops here.
			if (count < 0) {
				throw new IOException("bad header size " + count);
			}
			Settings3 header = new Settings3();
			for (int i = 0; i < count; i++) {
				String key = in.readUTF();
				// The tags are ASCII, so reading a signed byte still matches the cases.
				int tag = in.readByte();
				Object value;
				switch (tag) {
					case 'S' -> value = in.readUTF();
					case 'I' -> value = Integer.valueOf(in.readInt());
					case 'J' -> value = Long.valueOf(in.readLong());
					case 'D' -> value = Double.valueOf(in.readDouble());
					case 'Z' -> value = Boolean.valueOf(in.readBoolean());
					case 'M' -> {
						value = readHeader(in, handler);
						// A nested header that fails makes the whole header fail; the handler has
						// already been told.
						if (value == null) {
							return null;
						}
					}
					// An unknown tag ends the read with the stream left part way through this
					// header.
					default -> throw new IOException("bad type " + tag + " of header value " + key);
				}
				header.put(key, value);
			}
			return header;
		} catch (IOException e) {
			String message = "can't read header: " + e.getMessage();
			if (handler != null) {
				handler.error(message);
			} else {
				Log.logger.error(message);
			}
			return null;
		}
	}
}
