package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

/**
 * A converted point cloud: the octree of point files that an import builds (ImportTask) and that the program loads to
 * show and query the cloud. It holds the root node, the layout of the stored points, the cell size and naming of the
 * node files, the campaign it belongs to and the item that shows it. The nodes read their point bytes through it.
 * A project's cloud record is browsed as the payload of a tag tree (ProjectDocument.exportView): its properties.
 */
public class ConverterBase implements Surface, ProjectContent, EvalContext, Addressable {

	/** Kind bit of a node query: the points carry an intensity. */
	public static final int POINTS_FLAG = 1;
	/** Kind bit of a node query: the points carry a colour. */
	public static final int BOUNDS_FLAG = 2;

	/** Points a node holds before it is split (the build's capacity). */
	protected int capacity = 128;
	/** Settings of the tree built with the point layout (Sizer.createSettings). */
	protected Object treeSettings;
	/** Where the points of the build come from. */
	protected Mode units = Mode.UNDEFINED;

	private CachedShape root;
	private Campaign campaign;
	private Item3 item;
	/**
	 * The points carry a colour here, because convert sets colour whenever mode is not ENABLED.
	 */
	private Sizer layout = convert(AccessMode.create(true, 0, false, 4), 0, AccessMode.DEFAULT)[0];
	private NameFormat nameFormat = NameFormat.FLAT;
	private int cellSize = 128;
	private int spacingLevel;
	private Function<CloudPoint, CloudPoint> pointTransform;
	private Node2 entryPoint;
	private boolean enabled = true;

	public ConverterBase(CachedShape root) {
		setRoot(root);
	}

	// ---------------------------------------------------------------- as a tag tree's payload

	/** The properties shown under the record in a tag tree. */
	@Override
	public java.util.stream.Stream<PropertyKey> streamChildren() {
		return getPropertyKeys();
	}

	/** The record's label in a tag tree: its page title. */
	@Override
	public String getLabel() {
		return EvalContext.super.getLabel();
	}

	/** The value of the first property of the name (as every page reads it). */
	@Override
	public Object lookupProperty(String name, String... context) {
		return EvalContext.super.lookupProperty(name, context);
	}

	/** A converted cloud links to no other element. */
	@Override
	public java.util.Collection<MenuEntry> findLinks(MenuContext context) {
		return java.util.List.of();
	}

	/** A converted cloud is one tree on disk; a copied tree row cannot copy it. */
	@Override
	public NodePayload copy() throws CloneNotSupportedException {
		// Always throws, so a tree row holding a cloud is never copied.
		throw new CloneNotSupportedException("a converted cloud is not copied");
	}

	// ---------------------------------------------------------------- the tree

	/** Whether the folder holds a converted cloud (its index file). */
	public static boolean canLoad(Path folder) {
		if (folder == null)
			return false;
		FileFormat format = FileFormat.FORMAT_POINT_CLOUD_DEFAULT;
		// The index file may lie in the folder itself or in the format's subfolder.
		return Files.isRegularFile(folder.resolve(format.getFileName()))
				|| Files.isRegularFile(folder.resolve(format.getDirectoryName()).resolve(format.getFileName()));
	}

	/**
	 * The point layouts of a build whose record set is bound to the given slot: the layout of the stored points
	 * (position, colour, flags and the record set's fields).
	 */
	public static Sizer[] convert(RecordSet records, int slot, AccessMode mode) {
		RecordSet bound = new RecordSet(slot, records);
		// Colour is stored unless mode is ENABLED.
		return new Sizer[] { new PointLayout(bound, mode != AccessMode.ENABLED) };
	}

	/** Starts the tree over the bounds: the root becomes the cube around them. */
	public void convert(BoundingBox2 bounds) {
		// Without a cube or a root this does nothing.
		BoundingBox2 cube = Surface.rootBounds(bounds, 0);
		if (cube != null && root != null)
			root.setBoundingBox(cube);
	}

	/** A new node of the tree for the given bounds (not yet linked into it). */
	public CachedShape createOutput(BoundingBox2 bounds) {
		Node8 node = Node8.create();
		// The node gets its own copy of the box, so later changes to bounds do not move it.
		node.setBoundingBox(new BoundingBox2(bounds));
		return node;
	}

	@Override
	public Object createNode(BoundingBox2 bounds) {
		return createOutput(bounds);
	}

	@Override
	public OctreeNode setRoot(OctreeNode node) {
		this.root = (CachedShape) node;
		return node;
	}

	@Override
	public CachedShape getRoot() {
		return root;
	}

	@Override
	public CachedShape getRootNode() {
		return root;
	}

	public CachedShape getShape() {
		return root;
	}

	/** The bounds of the cloud (the root's box; in the campaign's world frame when world is set). */
	public BoundingBox2 getBounds(boolean world) {
		// With no root the bounds are an empty box, never null.
		if (root == null)
			return new BoundingBox2();
		return world ? root.getWorldBounds(true) : root.getBoundingBox();
	}

	/** Depth of the deepest node below the root. */
	public int getTreeDepth() {
		return depthBelow(root);
	}

	public int getMaxDepth() {
		return getTreeDepth();
	}

	private static int depthBelow(CachedShape node) {
		// A null node counts 0 and a leaf counts 1. So a lone root gives depth 1, and a root with
		// children gives 2.
		if (node == null)
			return 0;
		int depth = 0;
		for (int i = 0; i < 8; i++)
			depth = Math.max(depth, 1 + depthBelow(node.getChild(i)));
		return depth;
	}

	/**
	 * Adds to the set the nodes that the predicate accepts, walking down from the root; a refused node's children
	 * are not visited.
	 */
	public void collect(java.util.function.Predicate<Feed> accept, java.util.Set<Feed> found) {
		// A breadth-first walk. A null predicate accepts every node, and found must not be null.
		java.util.ArrayDeque<Feed> queue = new java.util.ArrayDeque<>();
		if (root != null)
			queue.add(root);
		while (!queue.isEmpty()) {
			Feed node = queue.poll();
			// A refused node is skipped together with its whole subtree.
			if (accept != null && !accept.test(node))
				continue;
			found.add(node);
			for (int octant = 0; octant < 8; octant++) {
				Feed child = node.getChild(octant);
				if (child != null)
					queue.add(child);
			}
		}
	}

	/** Cells along a side of a node's sampling grid. */
	public int getCellSize() {
		return cellSize;
	}

	public void setCellSize(int cellSize) {
		this.cellSize = cellSize;
	}

	/** Distance between the points of a level: the root's side over the cell count, halved at each level. */
	public double getSpacing(int level) {
		BoundingBox2 bounds = getBounds(false);
		if (!BoundingBox2.isValid(bounds))
			return 0;
		// Example: a 12.8 m root and 128 cells give 0.1 m at level 0 and 0.025 m at level 2. An
		// invalid box gives 0.
		return bounds.getMaxExtent() / cellSize / Math.pow(2, level);
	}

	public int getSpacingLevel() {
		return spacingLevel;
	}

	public void setSpacingLevel(int spacingLevel) {
		this.spacingLevel = spacingLevel;
	}

	public NameFormat getNameFormat() {
		return nameFormat;
	}

	public void setNameFormat(NameFormat nameFormat) {
		this.nameFormat = nameFormat;
	}

	/** The layout of the stored points. */
	public PointLayout getOutputType() {
		// This holds because the layout field is always set from convert, which makes PointLayout.
		return (PointLayout) layout;
	}

	/** The record set of the stored points. */
	public RecordSet getAttributes() {
		return layout.getDescriptor();
	}

	/** Point count and bounds of the cloud. */
	public Info getInfo() {
		// With no root the count is 0, but the bounds still come from getBounds.
		return new Info(root == null ? 0 : root.getTotalSize(), getBounds(true));
	}

	/**
	 * The bytes of a node in its file (null when it is missing): capacity bytes from the node's position in the file
	 * (its timestamp), the whole file when no position is set.
	 */
	public byte[] readBytes(Path file, int capacity, long timestamp) throws IOException {
		if (file == null || !Files.isRegularFile(file))
			return null;
		// A negative position reads the whole file and ignores capacity.
		if (timestamp < 0)
			return Files.readAllBytes(file);
		try (java.io.RandomAccessFile in = new java.io.RandomAccessFile(file.toFile(), "r")) {
			// The read is clamped to the file's end. Example: a 1000-byte file, position 900 and
			// capacity 256 give 100 bytes; a position past the end gives 0 bytes.
			byte[] bytes = new byte[(int) Math.max(0, Math.min(capacity, in.length() - timestamp))];
			in.seek(timestamp);
			in.readFully(bytes);
			return bytes;
		}
	}

	/** Maps a stored point to the world (null: stored points are world points). */
	public Function<CloudPoint, CloudPoint> getPointTransform() {
		return pointTransform;
	}

	public void setPointTransform(Function<CloudPoint, CloudPoint> pointTransform) {
		this.pointTransform = pointTransform;
	}

	/** Ends the build: the nodes let their data go. */
	public void finish() {
		dispose();
	}

	/** Lets the loaded point data of every node go. */
	public void dispose() {
		release(root);
	}

	private static void release(CachedShape node) {
		if (node == null)
			return;
		// Children are released before their parent, from the leaves up.
		for (int i = 0; i < 8; i++)
			release(node.getChild(i));
		node.release(true);
	}

	// ---------------------------------------------------------------- the program's side

	public Campaign getCampaign() {
		return campaign;
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	@Override
	public Campaign getObserver() {
		return campaign;
	}

	@Override
	public void setObserver(Campaign campaign) {
		this.campaign = campaign;
	}

	/** The item that shows the cloud (made on first use). */
	public synchronized Item3 getItem() {
		if (item == null)
			item = new Item3(this, null, true, "");
		return item;
	}

	/** The item whose visible nodes a search walks: the one that shows the cloud. */
	public Item3 getVisibility() {
		return getItem();
	}

	/** The node that the constraint solver starts from, or null. */
	public Node2 getEntryPoint() {
		return entryPoint;
	}

	public void setEntryPoint(Node2 entryPoint) {
		this.entryPoint = entryPoint;
	}

	@Override
	public boolean isEnabled() {
		// A cloud without a root is never enabled, whatever the flag says.
		return enabled && root != null;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public double getResolution() {
		return getSpacing(0);
	}

	// ---------------------------------------------------------------- nested types

	/** Point count and bounds of a cloud. */
	public static final class Info {
		private final long pointCount;
		private final BoundingBox2 bounds;

		Info(long pointCount, BoundingBox2 bounds) {
			this.pointCount = pointCount;
			this.bounds = bounds;
		}

		public long getPointCount() {
			return pointCount;
		}

		public BoundingBox2 getBounds() {
			return bounds;
		}
	}

	/**
	 * The binary layout of a stored point: x, y, z as floats, the colour as an ARGB int (with colour), the flags as
	 * an int, then each field of the record set in its value's size.
	 */
	public static final class PointLayout implements Sizer {
		private final RecordSet descriptor;
		private final boolean color;

		PointLayout(RecordSet descriptor, boolean color) {
			this.descriptor = descriptor;
			this.color = color;
		}

		@Override
		public int getStride() {
			// The flags int is always stored and the colour int only with colour. Example: 16
			// bytes without colour or fields, 20 with colour, 22 with a 2-byte field added.
			int size = 3 * Float.BYTES + Integer.BYTES + (color ? Integer.BYTES : 0);
			for (Record2 entry : descriptor.getEntries())
				size += entry.getSize();
			return size;
		}

		@Override
		public RecordSet getDescriptor() {
			return descriptor;
		}

		@Override
		public boolean hasColor() {
			return color;
		}

		@Override
		public boolean hasIntensity() {
			return color;
		}

		@Override
		public FileFormat getSpec() {
			return FileFormat.FORMAT_POINT_CLOUD_DEFAULT;
		}

		/** The file format of the node files. */
		public FileFormat getFormat() {
			return getSpec();
		}

		@Override
		public boolean readsBufferDirectly() {
			return true;
		}

		@Override
		public boolean readFromBuffer(ByteBuffer buffer, VertexBuilder point) {
			// A partial point at the buffer's end is refused before anything is read, so the point
			// is never half set.
			if (buffer.remaining() < getStride())
				return false;
			point.setPosition(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
			// The order must match write: position, colour, flags, then the fields.
			if (color)
				point.setColor(buffer.getInt());
			point.setFlags(buffer.getInt());
			int index = 0;
			for (Record2 entry : descriptor.getEntries())
				point.setLong(readValue(buffer, entry.getSize()), index++);
			return true;
		}

		@Override
		public boolean readFromInput(CountingDataInput input, VertexBuilder point) throws IOException {
			byte[] bytes = new byte[getStride()];
			try {
				input.readFully(bytes);
			} catch (java.io.EOFException e) {
				return false;
			}
			// The bytes are read in the format's byte order, so they match files written in it.
			return readFromBuffer(ByteBuffer.wrap(bytes).order(FileFormat.byteOrder), point);
		}

		@Override
		public void write(ByteBuffer buffer, PointState point) {
			buffer.putFloat(point.getFloatX()).putFloat(point.getFloatY()).putFloat(point.getFloatZ());
			if (color)
				buffer.putInt(point.getColor());
			buffer.putInt(point.getFlags());
			int index = 0;
			for (Record2 entry : descriptor.getEntries())
				writeValue(buffer, entry.getSize(), point.getDataAt(index++));
		}

		private static long readValue(ByteBuffer buffer, int size) {
			switch (size) {
			case 1:
				// Sizes 1, 2 and 4 are read unsigned: a stored byte 0xFF gives 255, not -1.
				return buffer.get() & 0xFF;
			case 2:
				return buffer.getShort() & 0xFFFF;
			case 4:
				return buffer.getInt() & 0xFFFFFFFFL;
			case 8:
				return buffer.getLong();
			default:
				// Any other size is skipped and reads as 0, which keeps the buffer on the stride.
				buffer.position(buffer.position() + size);
				return 0;
			}
		}

		private static void writeValue(ByteBuffer buffer, int size, long value) {
			switch (size) {
			case 1:
				// Narrowing keeps only the low bytes, so 300 written in one byte reads back as 44.
				buffer.put((byte) value);
				break;
			case 2:
				buffer.putShort((short) value);
				break;
			case 4:
				buffer.putInt((int) value);
				break;
			case 8:
				buffer.putLong(value);
				break;
			default:
				// Any other size is skipped and leaves those bytes as they were, which keeps the
				// buffer on the stride.
				buffer.position(buffer.position() + size);
			}
		}

		@Override
		public Sizer bind(CachedShape node) {
			// The layout is the same for every node, so it binds to none.
			return this;
		}

		@Override
		public Object createSettings() {
			return new RecordSet(0, descriptor);
		}
	}
}
