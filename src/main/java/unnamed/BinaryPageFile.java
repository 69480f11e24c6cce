package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geometry.Ray;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Paged binary file of tagged nodes.
 */
public abstract class BinaryPageFile<T> {
	public static final long MAX_FILE_SIZE = 2L << 30;   //2 GB
	public static final int MAGIC = 1297305345;
	public static final float TOLERANCE = 0.002f;
	protected boolean ready = true;

	/** Directory containing the paged files */
	private Path path;

	/**
	 * The current file.
	 */
	@Nullable
	protected File file;
	/**
	 * Length of the current page, added to the offsets when the page is finished.
	 */
	public long pendingLength = 0;
	protected int pendingTag = 0;

	public long rootOffset = 0;
	public long rootLength = 0;
	/** Values recorded per finished page, starting with 0. */
	protected List<Long> offsets;
	protected int currentIndex = -1;

	protected FileFormat layout;
	/** The file organization */
	protected Layout2 mode = Layout2.UNDEFINED;
	/** The binding type. */
	@NotNull public final Class<T> type;
	/** The current page. */
	public short pageIndex;
	/** The total number of pages used. */
	public int pageCount;
	/** The current input stream. */
	public DataInputStream input;
	/** The file of the current page. */
	public File pageFile;
	public int lastTag;
	/** The payload length of the last read tag. */
	public int tagLength;
	/** The tree of read and written tags. */
	@NotNull
	protected final TagTreeNode tree;
	/** The current offset. */
	@Deprecated public long position;
	/** The current offset of the primary data within page. */
	public long dataOffset;
	/** The exclusive offset of the active node (current node). */
	public long endOffset;
	public int state = 0;
	/**
	 * Whether the index carries a checksum.
	 */
	public boolean checksumIndexed = false;
	/** Start time of the timer. */
	protected long timerStart;
	protected long firstMillis, lastMillis;
	/** The name. */
	protected String name = strings[26];
	protected long elapsed = 0;
	/** Receives progress updates. */
	protected Consumer<Float> progressListener = value -> { };
	/** Export progress. */
	private float progress = 0;
	/** The creation date. */
	@NotNull
	protected Date date = new Date(0);
	private static final String[] strings;

	// Decodes the string table
	static {
		String[] decoded = new String[52];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0004';
		int offset = -1;
		int salt = 119;
		boolean second = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 8;
						break;
					case 1:
						key = 21;
						break;
					case 2:
						key = 12;
						break;
					case 3:
						key = 119;
						break;
					case 4:
						key = 86;
						break;
					case 5:
						key = 92;
						break;
					default:
						key = 95;
						break;
				}
				chars[index] = (char)(chars[index] ^ (salt ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (second) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0002';
			offset = -1;
			salt = 42;
			second = true;
		}
		strings = decoded;
	}

	/** The file size limit. */
	public long getMaxFileSize() {
		return MAX_FILE_SIZE;
	}
	public static int getMagic() {
		return MAGIC;
	}
	public float getTolerance() {
		return TOLERANCE;
	}

	public byte getMagicByte() {
		return (byte)(getMagic() & 0xff);
	}
	public String describe() {
		return String.format(strings[45], getMagicByte(), getTolerance());
	}
	public String getDescription() {
		final String desc = describe();
		return strings[0] + desc;
	}
	public boolean isReady() {
		return ready;
	}

	public boolean isNotReady() {
		return !isReady();
	}

	public Path getPath() {
		return path;
	}

	protected BinaryPageFile(Class<T> type, boolean ready, FileFormat layout) {
		this.type = type;
		this.ready = ready;
		this.layout = layout;
		this.tree = new TagTreeNode(null, new RootRecord());
		position = 0;
		dataOffset = 0;

		pageIndex = 0;
		input = null;
	}

	public void open(Path path, boolean implied) {
		if (CollectionUtil.isEmpty(path)) {
			Log.logger.debug(strings[7]);
			return;
		}
		File file = path.toFile();
		if (FileExtension.EMPTY.equals(FileExtension.fromFile(file))) {
			// Without an extension, the path is the directory
			this.path = path;
			if (!implied || layout == null) {
				return;
			}
			final String layoutName = getFormatName();
			if (CollectionUtil.isBlank(layoutName)) {
				return;
			}
			setFile(path.resolve(layoutName).toFile(), false);
			return;
		}
		// A file: its parent is the directory
		setFile(file, true);
	}

	public List<Candidate> getNodes() {
		List<Candidate> nodes = new ArrayList<>();
		getRootNode().getRoot().forEachChild(node -> {
			if (node.getPayload() instanceof MetaNode) {
				nodes.add(((MetaNode) node.getPayload()).getCandidate());
			}
		});
		return nodes;
	}

	/**
	 * Adds the given nodes, clearing the locators first.
	 *
	 * @param nodes The candidate nodes.
	 */
	public void loadNodes(List<Candidate> nodes) {
		loadNodes(nodes, true);
	}

	/**
	 * Adds the given nodes.
	 *
	 * @param nodes The candidate nodes.
	 * @param clean Clear locators first.
	 * @return False if a node was not accepted.
	 */
	public boolean loadNodes(List<Candidate> nodes, boolean clean) {

		if (clean) {
			clearLocators();
		}
		for (Candidate node : nodes) {
			if (!accepts(node.getSource())) {
				return false;
			}
		}
		return true;
	}

	public void clearLocators() {
		getRootNode().getRoot().removeChildren(NodeType2.LOCATOR);
		getDataNode().getRoot().removeChildren(NodeType2.LOCATOR);
	}

	@Nullable
	public File getFile() {
		return file;
	}

	public void setFile(@NotNull File file, boolean preset) {
		this.file = file;
		if (preset) {
			open(file.toPath().getParent(), false);
		}
	}

	public long getRootOffset() {
		return rootOffset;
	}

	public long getRootLength() {
		return rootLength;
	}

	public List<Long> getOffsets() {
		return offsets;
	}

	/**
	 * Resets the offsets to the first page.
	 */
	public void resetOffsets() {
		if (offsets == null) {
			offsets = new ArrayList<>();
		}
		else {
			offsets.clear();
		}
		offsets.add(0L);
		pageIndex = 0;
	}

	public abstract boolean isComplete();

	public IntRange getPageRange() {
		final int lo = (int)(long)getOffsets().get(2 * pageIndex);
		final int hi = (int)(long)getOffsets().get(2 * pageIndex + 2);
		return new IntRange(lo, hi);
	}

	public long getPageOffset(int index) {
		return getOffsets().get(2 * index + 1);
	}

	/**
	 * @return The current layout. Null value means the layout is not used.
	 */
	public FileFormat getLayout() {
		return layout;
	}

	/**
	 * Replaces the <c>layout</c> property.
	 *
	 * @param layout The new layout.
	 */
	public void setLayout(FileFormat layout) {
		this.layout = layout;
	}

	public Layout2 getMode() {
		return mode;
	}

	public void setMode(Layout2 mode) {
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float value) {
		this.progress = value;
		progressListener.accept(value);
	}

	@NotNull
	public RootNode getRootNode() {
		return RootRecord.rootNodeOf(getTree());
	}

	@NotNull
	public HeavyDataNode getDataNode() {
		return (HeavyDataNode) RootRecord.getDataNode(getTree()).getRecord();
	}

	@NotNull
	public TagTreeNode getTree() {
		return tree;
	}

	@Nullable
	public TagTreeNode getTocNode() {
		return getTree().findChild(NodeType2.TOC, ChildMode.CHILD_DIRECT);
	}

	/** @return The root data tree node. */
	@NotNull
	public final RootRecord getTreeRoot() {
		return (RootRecord) tree.getPayload();
	}

	public long updateElapsed() {
		return elapsed = System.currentTimeMillis() - timerStart;
	}

	public void setTimerStart(long clock) {
		timerStart = clock;
	}
	public void startTimer() {
		timerStart = System.currentTimeMillis();
	}

	public long measureFirst() {
		setFirstMillis(DateUtils.roundSeconds(timerStart));
		return firstMillis;
	}

	public long measureLast() {
		setLastMillis(DateUtils.roundSeconds(timerStart));
		return lastMillis;
	}

	public long getFirstMillis() {
		return firstMillis;
	}

	public void setFirstMillis(long durationStart) {
		this.firstMillis = durationStart;
	}

	public long getLastMillis() {
		return lastMillis;
	}

	public void setLastMillis(long durationEnd) {
		this.lastMillis = durationEnd;
	}

	protected void copyFrom(BinaryPageFile<T> other) {
		if (other == null) {
			return;
		}
		this.rootOffset = other.rootOffset;
		this.rootLength = other.rootLength;
		setElapsedTime(other.getElapsedTime());
		getTree().copyFrom(other.getTree());
		this.firstMillis = other.firstMillis;
		this.mode = other.mode;
		setSurveyDate(other.getSurveyDate());
	}

	/** Provides the file of the given page. */
	public abstract File getPageFile(int pageIndex) throws IOException;

	public void attach(DataInputStream stream) {
		this.input = stream;
		clearTree();
		endOffset = 0L;
		lastTag = 0;
		tagLength = 0;
		position = 0L;
		dataOffset = 0L;
	}
	public boolean advance() throws IOException {
		closeStream();
		return seekPage(++pageIndex);
	}

	/** Updates the index and current page.
	 *
	 * @param index The page index controlled by the caller.
	 * @return Completed page seek.
	 * @throws IOException If the page cannot be read.
	 */
	public boolean seekPage(short index) throws IOException {
		pageIndex = index;
		// Locates the working file
		pageFile = getPageFile(index);
		if (pageIndex != 0 && pageIndex >= pageCount) {
			Log.logger.error(String.format(strings[25], this.pageFile, pageIndex + 1, pageCount));
			return false;
		}
		if (!rewrite(false, false)) {
			Log.logger.error(strings[17] + pageFile);
			return false;
		}
		dataOffset = getHeavyDataSize();
		if (!verifyPage()) {
			return false;
		}
		read(pageFile);
		return true;
	}

	public void clearTree() {
		getTree().clearChildren();
	}
	protected boolean verifyPage() {
		return true;
	}

	public void closeStream() throws IOException {
		// Eventually, close the previous input
		if (input != null) {
			input.close();
			input = null;
		}
	}

	public long getHeavyDataSize() {
		return sizeOf(NodeType2.ALLNODE_HEAVY_DATA);
	}

	public long sizeOf(NodeType2 tag) {
		return getTree().getMetaValueOrDefault(tag);
	}

	public TagSpan getEntry(NodeType2 tag) {
		return getTree().getEntry(tag);
	}
	public boolean verifyAll(boolean modify) {
		boolean result = true;
		for (int i = 0; i < pageCount; i++) {
			try {
				this.pageFile = getPageFile(i);
			}
			catch (IOException e) {
				Log.logger.error(Log.describe(e));
			}
			if (!rewrite(false, modify)) {
				result = false;
			}
		}
		return result;
	}

	protected boolean verifyChecksum(boolean append, RandomAccessFile file) throws IOException {
		long checksumOffset = sizeOf(NodeType2.CHECKSUM_BEGIN);
		long dataSize = sizeOf(NodeType2.CHECKSUM_END);
		if (checksumOffset < 0 && dataSize < 0) {
			Log.logger.warn(strings[10]);
			return true;
		}
		else if (checksumOffset < 0 || dataSize < 0) {
			return false;
		}
		int expected = computeChecksum(file, checksumOffset, dataSize - checksumOffset);
		if (append) {
			file.writeInt(expected);
			return true;
		}
		int actual = file.readInt();
		if (actual != expected) {
			Log.logger.error(strings[12] + checksumOffset + "" + dataSize + strings[30] + actual + strings[21] + expected + strings[48]);
			return false;
		}
		return true;
	}
	protected int computeChecksum(RandomAccessFile file, long start, long size) throws IOException {
		final Checksum check = new CRC32();
		int capacity = (int)size;
		int bytesToRead = Math.min(1 << 11, capacity);
		final byte[] buffer = new byte[bytesToRead];
		file.seek(start);
		while (capacity > 0) {
			file.read(buffer, 0, bytesToRead);
			check.update(buffer, 0, bytesToRead);
			capacity -= bytesToRead;
			if (capacity < bytesToRead) {
				bytesToRead = capacity;
			}
		}
		return (int)check.getValue();
	}

	protected abstract long findChecksumOffset(boolean append, RandomAccessFile file) throws IOException;

	protected int getExtraHeaderSize() {
		return 0;
	}

	protected abstract int getFormatVersion();

	public boolean rewrite(boolean modify, boolean verify) {
		try {
			readStream(pageFile);
		}
		catch (IOException e) {
			Log.logger.error(Log.describe(e));
			return false;
		}
		if (!checksumIndexed) {
			// No checksum in the index
			return true;
		}

		final String mode = modify ? strings[50] : "r";
		try (RandomAccessFile rf = new RandomAccessFile(pageFile, mode)) {
			if (modify && verify && findChecksumOffset(modify, rf) >= 0) {
				return false;
			}
			if (!verifyChecksum(modify, rf)) {
				return false;
			}
			if (modify || !verify || findChecksumOffset(modify, rf) < 0) {
				return true;
			}
			return false;
		}
		catch (Exception e) {
			Log.logger.error(Log.describe(e));
			return false;
		}
	}

	public boolean finishPage() {
		Log.logger.info(String.format(strings[16], pageIndex, pendingTag, pendingLength));
		if (!CollectionUtil.isValidSize(pendingTag)) {
			Log.logger.error(strings[51] + pendingTag);
			return false;
		}
		if (pendingLength < 0) {
			Log.logger.error(strings[35] + pendingLength);
			return false;
		}
		offsets.add(pendingLength);
		offsets.add((long)pendingTag);
		pendingLength = 0;
		pageIndex++;
		return true;
	}

	public long getAddressLimit() {
		return getDefaultLimit();
	}
	public long getReserveSize() {
		return 5L << 20;
	}

	/**
	 * @param delta The size in question.
	 * @return True if the pending length plus the size exceeds the limit.
	 */
	public boolean hasRoomFor(long delta) {
		return wouldOverflow(pendingLength, delta);
	}

	public boolean wouldOverflow(long currentLength, long delta) {
		final long newLength = currentLength + delta;
		if (newLength > getAddressLimit() - getReserveSize()) {
			return true;
		}
		return false;
	}

	public String reportFileName() {
		return ReportExporter.unitLengthGC.applyTo(strings[36]);
	}

	public boolean writeReport() {
		boolean result;
		final String fileName = reportFileName();
		final File file = getPath().resolve(fileName).toFile();
		Log.logger.info(strings[38] + file);
		try (PrintWriter stream = new PrintWriter(file)) {
			Log.logger.info(strings[24]);
			result = printReport(stream, 0);
		}
		catch (Exception e) {
			Log.logger.error(Log.describe(e));
			result = false;
		}
		if (!result) {
			Log.logger.error(strings[44] + file);
			return result;
		}
		Log.logger.info(strings[15]);
		return result;
	}
	public boolean printReport(PrintWriter stream, int count) {
		final String hostname = CollectionUtil.currentHost();
		stream.println(strings[37] + hostname);
		stream.println(strings[32] + DateUtils.formatSecondsDuration(getFirstMillis() * 1000));
		stream.println(strings[47] + DateUtils.formatSecondsDuration(getLastMillis() * 1000));
		final int total = (int)getTree().sumOf(NodeType2.LOCATOR, false);
		if (total > 0) {
			final long good = getTree().countMatching(child -> {
				MetaNode meta = child.getPayloadAs(MetaNode.class);
				if (meta == null) {
					return false;
				}
				return meta.getCandidate().isValid();
			}, false);
			stream.println(strings[40] + good + strings[31] + (total - good) + strings[2] + total);
		}

		stream.println(strings[4] + pageCount);
		stream.println(strings[5] + rootOffset);
		stream.println(strings[29] + rootLength);
		return true;
	}

	public abstract T getData();
	public abstract void setData(T gotData);

	protected boolean isEmpty() {
		return getData() == null;
	}

	protected void writeHeader(DataOutputStream stream, int count) throws IOException {
		// Magic, node count
		stream.writeInt(getMagic());
		stream.writeInt(count);
		position += Integer.BYTES * (1 + 1);
	}

	/** Reads header */
	protected int readHeader(DataInputStream stream) throws IOException {
		int magic = stream.readInt();
		if (magic != getMagic()) {
			throw new IOException(strings[23] + getMagic() + strings[11] + magic);
		}
		int count = stream.readInt();
		position += Integer.BYTES * (1 + 1);
		return count;
	}

	public static void writeTag(DataOutputStream stream, @NotNull NodeType2 tag) throws IOException {
		stream.writeShort(tag.code());
	}

	public static NodeType2 readTag(DataInputStream stream) throws IOException {
		return NodeType2.fromCode(stream.readShort());
	}

	protected boolean readNode(DataInputStream stream, boolean doSkip) throws IOException {
		NodeType2 tag = readTag(stream);
		if (tag == NodeType2.UNDEFINED) {
			Log.logger.error(strings[19]);
			Log.logger.error(BinaryPageFile.strings[41] + getTree());
		}
		int length = stream.readInt();
		position += 6L;
		long position2 = position + length;

		TypedRecord record = new TypedRecord(tag, position, position2);
		getTree().addRecord(record);
		// Skips the payload when asked
		if (doSkip) {
			skipBytes(stream, length);
			position = position2;
		}

		endOffset = position2;
		return true;
	}

	protected NodeType2 readUntil(CountingDataInput stream, NodeType2 target) throws IOException {
		return scanFor(stream, false, target);
	}

	protected NodeType2 readUntilAny(CountingDataInput stream, NodeType2... ids) throws IOException {
		return scanFor(stream, true, ids);
	}

	/** Reads tags up to the end of the active node; when nested, the payload of each target is read too. */
	protected NodeType2 scanFor(CountingDataInput input, boolean nested, NodeType2... targets) throws IOException {
		NodeType2 tag = null;
		List<NodeType2> found = new ArrayList<>(targets.length);
		while (true) {
			if (this.input == null || position >= endOffset) {
				break;
			}
			tag = readTag((DataInputStream)input);
			tagLength = NodeType2.readLength(input);
			position += 6L;
			boolean processed = false;
			for (NodeType2 id : targets) {
				if (tag == id) {
					found.add(tag);
					processed = true;
					if (!nested) {
						return tag;
					}
					if (!readPayload(input, id)) {
						throw new IOException(strings[8] + id);
					}
					break;
				}
			}
			if (!processed) {
				skipBytes(input, tagLength);
			}
			position += tagLength;
		}
		if (found.isEmpty()) {
			throw new IOException(strings[3] + Arrays.toString(targets));
		}
		if (found.size() > targets.length) {
			Log.logger.error(String.format(strings[14], found.toString(), Arrays.toString(targets)));
		}
		return tag;
	}

	public static void skipBytes(DataInputStream stream, int count) throws IOException {
		while (true) {
			if (count <= 0) {
				break;
			}
			int skipped = (int)stream.skip(count);
			if (skipped < 0) {
				Log.logger.error(strings[20]);
				break;
			}
			count -= skipped;
		}
	}

	protected void writeTags(DataOutputStream stream, NodeType2... tags) throws IOException {

		for (NodeType2 tag : tags) {
			writeTagBlock(stream, tag);
		}
	}

	protected void writeTagBlock(DataOutputStream stream, NodeType2 tag) throws IOException {
		writeTag(stream, tag);
		long start = position += 6L;
		long position = this.position += writeTagPayload(stream, tag);
		if (this.position != stream.size()) {
			Log.logger.error(tag + strings[6] + this.position + strings[43] + stream.size());
		}
		TypedRecord record = new TypedRecord(tag, start, position);
		getTree().addRecord(record);
		this.endOffset = position;
	}

	/**
	 * Writes the payload of the given tag.
	 *
	 * @param stream The data stream.
	 * @param tag    The tag of the node.
	 * @return The payload size.
	 * @throws IOException If writing fails.
	 */
	protected long writeTagPayload(DataOutputStream stream, NodeType2 tag) throws IOException {
		long length;
		switch (tag) {
			case FILE_IND_COUNT:
				length = Short.BYTES * 2;
				NodeType2.writeLength(stream, length);
				stream.writeShort(pageIndex);
				stream.writeShort(pageCount);
				break;
			case NUM_POINTS_GLOBAL:
				length = writeValue(stream, getRootLength(), 8);
				break;
			case NUM_NODES_GLOBAL:
				length = writeValue(stream, getRootOffset(), Integer.BYTES);
				break;
			case NAME:
				length = writeString(stream, getName());
				break;
			case ALLNODE_HEAVY_DATA:
				return writeAll(stream);
			case ALLNODE_INDEX:
				return writeData(stream, false);
			case ALLNODE_INDEX_CHECKSUM:
				return writeData(stream, true);
			case DATE_CREATED:
				length = writeValue(stream, getDate().getTime(), Long.BYTES);
				break;
			case DATE_SURVEY:
				length = writeValue(stream, getSurveyDate().getTime(), Long.BYTES);
				break;
			case ELAPSED_CREATED:
				length = writeValue(stream, getElapsedTime(), Long.BYTES);
				break;
			case CHECKSUM_BEGIN:
				length = 0;
				NodeType2.writeLength(stream, 0L);
				break;
			case CHECKSUM_END:
				length = writeValue(stream, state, 4);
				break;
			case TRANSFORMATION:
				length = writeBounds(stream, getBounds());
				break;
			default:
				length = 0;
				break;
		}
		return length;
	}

	protected abstract Ray getBounds();

	protected abstract void setBounds(Ray bounds);

	public long getElapsedTime() {
		return elapsed;
	}

	@NotNull
	public Date getDate() {
		return date;
	}

	public abstract Date getSurveyDate();

	public abstract boolean setSurveyDate(Date date);

	protected void setDate(Date date) {
		if (date != null) {
			this.date = date;
		}
	}
	protected void setElapsedTime(long time) {
		this.elapsed = time;
	}

	/**
	 * Reads actual payload of the node.
	 *
	 * @param stream The input.
	 * @param tag The tag of the node.
	 * @return Execution success.
	 * @throws IOException If reading fails.
	 */
	protected boolean readPayload(CountingDataInput stream, NodeType2 tag) throws IOException {
		boolean read = true;
		lastTag = 0;
		switch (tag) {
			case UNDEFINED:
			case IGNORE:
				skipBytes(stream, tagLength);
				Log.logger.warn(strings[9]);
				break;
			case CHECKSUM_BEGIN:
				break;
			case CHECKSUM_END:
				this.state = (int)NodeType2.readValue(stream, tagLength);
				break;
			case NUM_POINTS_GLOBAL:
				this.rootLength = (int)NodeType2.readValue(stream, tagLength);
				break;
			case FILE_IND_COUNT:
				readPageHeader(stream);
				break;
			case NUM_NODES_GLOBAL:
				this.rootOffset = (int)NodeType2.readValue(stream, tagLength);
				break;
			case NAME:
				this.setName(NodeType2.readString(stream));
				break;
			case DATE_CREATED:
				setDate(new Date(NodeType2.readValue(stream, tagLength)));
				break;
			case ELAPSED_CREATED:
				setElapsedTime(NodeType2.readValue(stream, tagLength));
				break;
			case DATE_SURVEY:
				setSurveyDate(new Date(NodeType2.readValue(stream, Long.BYTES)));
				break;
			case TRANSFORMATION:
				setBounds(Record2.readBounds(stream));
				break;
			case ALLNODE_HEAVY_DATA:
			case SMALLNODE_DATA:
				Log.logger.error(tag + strings[1]);
				skipBytes(stream, tagLength);
				break;
			case ALLNODE_INDEX:
			case SMALLNODE_INDEX:
			case ALLNODE_INDEX_CHECKSUM:
				read = readEntry(stream, tag, tagLength);
				break;
			default:
				read = false;
				break;
		}
		return read;
	}

	/**
	 * @param stream The file input.
	 * @param specific The tag of the entry.
	 * @param tagLength The payload length.
	 * @return Whether the entry was read.
	 * @throws IOException If reading fails.
	 */
	protected abstract boolean readEntry(CountingDataInput stream, NodeType2 specific, int tagLength) throws IOException;

	/**
	 * Writes the length, followed by the value.
	 * @param stream Target.
	 * @param number The quantity or size to write.
	 * @param length Numeric type encoded.
	 * @return Size written by the value.
	 * @throws IOException If writing fails.
	 */
	protected static int writeValue(DataOutputStream stream, long number, int length) throws IOException {
		NodeType2.writeLength(stream, length);
		return NodeType2.writeValue(stream, number, length);
	}

	/**
	 * Writes the length, followed by a floating-point value.
	 */
	protected static int writeDouble(DataOutputStream stream, double value, int length) throws IOException {
		NodeType2.writeLength(stream, length);
		return NodeType2.writeDouble(stream, value, length);
	}

	/**
	 * Writes a string, its length field counting at most 255 characters.
	 */
	@Deprecated
	protected static int writeShortString(DataOutputStream stream, String label) throws IOException {
		int length;
		if (label.length() > 0xFF) {
			length = 0xFF;
		}
		else {
			length = label.length();
		}
		NodeType2.writeLength(stream, 2 * length + 1L);
		return NodeType2.writeString(stream, label);
	}

	protected static int writeString(DataOutputStream stream, String label) throws IOException {
		return NodeType2.writeString(stream, label, true);
	}
	protected static int writeBounds(DataOutputStream stream, Ray bounds) throws IOException {
		NodeType2.writeLength(stream, 128L);
		return Record2.writeBounds(stream, bounds);
	}

	protected void readPageHeader(DataInputStream input) throws IOException {
		short pageIndex = input.readShort();
		short pageCount = input.readShort();
		if (this.pageIndex != pageIndex) {
			Log.logger.error(BinaryPageFile.strings[42] + this.pageIndex + BinaryPageFile.strings[33] + pageIndex);
		}
		if (this.pageCount <= 0) {
			// Takes the page count from the header when unknown
			Log.logger.info(BinaryPageFile.strings[13] + pageCount + BinaryPageFile.strings[18]);
			this.pageCount = pageCount;
		}
		if (mode == Layout2.SIZE_LIMIT && this.pageIndex >= this.pageCount) {
			String message = BinaryPageFile.strings[22] + this.pageIndex + "" + (this.pageCount - 1) + BinaryPageFile.strings[49];
			Log.logger.error(message);
			throw new IOException(message);
		}
	}

	protected abstract long writeData(DataOutputStream stream, boolean doBuild) throws IOException;

	protected abstract long writeAll(DataOutputStream stream) throws IOException;

	public abstract long writeTo(DataOutputStream stream, Consumer<Float> listener) throws IOException;

	public long writeTo(RandomAccessFile stream, Consumer<Float> listener) throws IOException {
		return writeTo(CollectionUtil.toDataOutput(stream), listener);
	}

	public long writeTo(OutputStream stream, Consumer<Float> listener) throws IOException {
		return writeTo(CollectionUtil.toDataOutput(stream), listener);
	}

	public long writeTo(ByteBuffer buffer, Consumer<Float> listener) throws IOException {
		return writeTo(CollectionUtil.toDataOutput(buffer), listener);
	}

	public long writeTo(byte[] buffer, Consumer<Float> listener) throws IOException {
		return writeTo(CollectionUtil.toDataOutput(buffer), listener);
	}
	public void read(CountingDataInput stream) throws IOException {
		this.input = stream;
		this.position = 0;
		switch (mode) {
			case SIZE_LIMIT:
				readBlock(stream);
				break;
			case FLAT:
				readBody(stream);
				break;
			default:
				Log.logger.error(strings[34]);
		}
	}

	public void read(File file) throws IOException {
		read(CollectionUtil.toCountingInput(file));
	}

	/**
	 * Reads the whole page, from header to aggregation section.
	 *
	 * @param stream The page input stream.
	 * @throws IOException If the page cannot be read.
	 */
	protected void readBlock(CountingDataInput stream) throws IOException {
		int count = readHeader((DataInputStream)stream);
		if (count > 0) {
			if (isEmpty()) {
				readUntilAny(stream, NodeType2.HEADER_TAGS);
				closeStream();
				return;
			}
			NodeType2 terminator;
			if (getTree().containsTag(NodeType2.ALLNODE_INDEX_CHECKSUM, ChildMode.DFS)) {
				checksumIndexed = true;
				// The index carries a checksum
				terminator = NodeType2.ALLNODE_INDEX_CHECKSUM;
			}
			else {
				terminator = NodeType2.ALLNODE_INDEX;
			}
			final NodeType2 tag = readUntil(stream, terminator);
			if (tag == null) {
				throw new IOException(strings[27] + terminator);
			}
		}
		else {
			throw new IOException(strings[39] + count);
		}
		return;
	}

	protected abstract void readBody(CountingDataInput stream) throws IOException;

	protected static long getDefaultLimit() {
		return MAX_FILE_SIZE;
	}

	public abstract <C extends Sizer> Class<C> getDataClass();

	public String getFormatName() {
		return layout.getFileName();
	}

	public String getFormatName(int depth) {
		return layout.getFileName(depth);
	}

	public FileExtension getFormatId() {
		return layout.getExtension();
	}

	/**
	 * Reads the contents from main memory.
	 *
	 * @param stream The memory stream.
	 * @return Completed input.
	 * @throws IOException If reading fails.
	 */
	public abstract boolean readFrom(DataInputStream stream) throws IOException;

	public boolean readFrom(byte[] buffer) throws IOException {
		return readFrom(CollectionUtil.toDataInput(buffer));
	}

	public boolean readFrom(ByteBuffer stream) throws IOException {
		return readFrom(CollectionUtil.toDataInput(stream));
	}

	protected boolean readStream(DataInputStream stream) throws IOException {
		attach(stream);
		int count = readHeader(stream);
		int index = 0;
		for (; index < count; index++) {
			boolean result = readNode(stream, index != count - 1);
			// Read the node
			if (!result) {
				return false;
			}
		}
		closeStream();
		return true;
	}

	protected boolean readStream(ByteBuffer buffer) throws IOException {
		return readStream(CollectionUtil.toDataInput(buffer));
	}

	protected boolean readStream(byte[] buffer) throws IOException {
		return readStream(CollectionUtil.toDataInput(buffer));
	}

	protected boolean readStream(InputStream stream) throws IOException {
		return readStream(CollectionUtil.toDataInput(stream));
	}

	protected boolean readStream(FileInputStream stream) throws IOException {
		return readStream(CollectionUtil.toDataInput(stream));
	}

	public boolean readStream(File file) throws IOException {
		return readStream(CollectionUtil.toCountingInput(file));
	}

	protected boolean readAt(long baseOffset) throws IOException {
		boolean result;
		try (FileInputStream stream = new FileInputStream(pageFile)) {
			if (stream.skip(baseOffset) == baseOffset) {
				result = readStream(new BufferedInputStream(stream));
			}
			else {
				Log.logger.error(strings[46] + getFile() + strings[28] + baseOffset);
				result = false;
			}
		}
		return result;
	}

	/** A progress consumer to be fed during export. */
	public void setProgressListener(@Nullable Consumer<Float> listener) {
		if (listener == null) {
			listener = value -> {};
		}
		progressListener = listener;
	}

	public boolean accepts(Filter4 filter) {
		return false;
	}

}
