package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The depth-first pass of a {@link ProgressiveWriter}: it sorts the tiles of the tree by their depth, raising the
 * output document's level count to the deepest level it meets, and then writes the points of one level's tiles into
 * that level's page file of the output folder, in the output's point layout (as the layout reads them back). Each
 * tile written takes its place in the output's tree, with its bytes in the page file, so that the folder loads again.
 */
public class DepthWorker implements Predicate<Object>, AutoCloseable {
	private final ProgressiveWriter writer;
	private final List<List<OctreeNode>> levels = new ArrayList<>();
	/** The output's node of each tile written. */
	private final Map<OctreeNode, CachedShape> written = new HashMap<>();

	public DepthWorker(ProgressiveWriter writer) {
		this.writer = writer;
	}

	/** Takes one tile of the tree; always goes on. */
	@Override
	public boolean test(Object node) {
		if (node instanceof OctreeNode tile) {
			// A negative depth is counted as the root level 0.
			int depth = Math.max(0, tile.getDepth());
			while (levels.size() <= depth) {
				levels.add(new ArrayList<>());
			}
			levels.get(depth).add(tile);
			// The level count is one more than the deepest index met, e.g. depth 3 makes at least
			// 4 levels; it never shrinks here.
			writer.outputSet.currentLevel = Math.max(writer.outputSet.currentLevel, depth + 1);
		}
		return true;
	}

	/** @return the tiles met at the depth */
	public List<OctreeNode> getLevel(int depth) {
		// A depth never met gives an empty list, so processLevel then writes an empty page file
		// for it.
		return depth < levels.size() ? levels.get(depth) : List.of();
	}

	/** Writes the points of the level's tiles into its page file. */
	public void processLevel(int depth) throws IOException {
		Path file = writer.outputSet.getPath().resolve(FileFormat.FORMAT_POINT_CLOUD_DEFAULT.getFileName(depth));
		Sizer layout = writer.outputSet.getLayout(null);
		List<CloudPoint> points = new ArrayList<>();
		for (OctreeNode tile : getLevel(depth))
			if (tile instanceof CachedShape shape) {
				// first and the count below locate this tile's points within the level's file,
				// counted in points; record turns them into bytes.
				int first = points.size();
				shape.forEach(points::add);
				record(shape, file, first, points.size() - first, layout);
			}
		// The buffer holds all of the level's points at the layout's stride, e.g. 1000 points of
		// 16 bytes make 16000 bytes.
		ByteBuffer bytes = ByteBuffer.allocate(points.size() * layout.getStride()).order(FileFormat.byteOrder);
		for (CloudPoint point : points)
			layout.write(bytes, point);
		Files.write(file, bytes.array());
		writer.outputSet.count += points.size();
	}

	/** Puts the tile into the output's tree: its bounds and octant, its points from the first-th on in the file. */
	private void record(CachedShape tile, Path file, int first, int count, Sizer layout) {
		// Levels are to be processed from the root down: a parent not yet written is not found
		// here, and the tile then gets no parent and octant 0.
		CachedShape parent = written.get(tile.getParent());
		// The root tile becomes the output's own root shape; every other tile becomes a new node.
		CachedShape node = tile.getParent() == null ? writer.outputSet.getResult().getShape() : Node8.create();
		node.setBoundingBox(new BoundingBox2(tile.getBoundingBox()));
		// The octant is the tile's index among its parent's children.
		byte octant = (byte) (parent == null ? 0 : tile.getParent().children.indexOf(tile));
		// Offsets and lengths are in bytes, multiplied as longs: first 10 and count 5 at a stride
		// of 16 give offset 160 and length 80.
		node.restore(file, (long) first * layout.getStride(), (long) count * layout.getStride(), parent, octant, layout,
				true);
		node.setParent(parent);
		written.put(tile, node);
	}

	@Override
	public void close() {
		// Drops the tiles and nodes held, so the worker keeps no tree alive after closing.
		levels.clear();
		written.clear();
	}
}
