package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The depth-first pass of a {@link ProgressiveWriter}: it sorts the tiles of the tree by their depth, raising the
 * output document's level count to the deepest level it meets, and then writes the points of one level's tiles into
 * that level's page file of the output folder, in the output's point layout (as the layout reads them back).
 */
public class DepthWorker implements Predicate<Object>, AutoCloseable {
	private final ProgressiveWriter writer;
	private final List<List<OctreeNode>> levels = new ArrayList<>();

	public DepthWorker(ProgressiveWriter writer) {
		this.writer = writer;
	}

	/** Takes one tile of the tree; always goes on. */
	@Override
	public boolean test(Object node) {
		if (node instanceof OctreeNode tile) {
			int depth = Math.max(0, tile.getDepth());
			while (levels.size() <= depth) {
				levels.add(new ArrayList<>());
			}
			levels.get(depth).add(tile);
			writer.outputSet.currentLevel = Math.max(writer.outputSet.currentLevel, depth + 1);
		}
		return true;
	}

	/** @return the tiles met at the depth */
	public List<OctreeNode> getLevel(int depth) {
		return depth < levels.size() ? levels.get(depth) : List.of();
	}

	/** Writes the points of the level's tiles into its page file. */
	public void processLevel(int depth) throws IOException {
		Path file = writer.outputSet.getPath().resolve(FileFormat.FORMAT_POINT_CLOUD_DEFAULT.getFileName(depth));
		Sizer layout = writer.outputSet.getLayout(null);
		List<GT> points = new ArrayList<>();
		for (OctreeNode tile : getLevel(depth))
			if (tile instanceof CachedShape shape)
				shape.forEach(points::add);
		ByteBuffer bytes = ByteBuffer.allocate(points.size() * layout.getStride()).order(FileFormat.byteOrder);
		for (GT point : points)
			layout.write(bytes, point);
		Files.write(file, bytes.array());
	}

	@Override
	public void close() {
		levels.clear();
	}
}
