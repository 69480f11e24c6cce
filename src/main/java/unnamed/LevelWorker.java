package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.function.Predicate;

/**
 * The level-by-level pass of a {@link ProgressiveWriter} over the tiles of the source tree: it counts the tiles and
 * points it has passed, so that the writer can show its progress while the pass runs.
 */
public class LevelWorker implements Predicate<Object>, Closeable {
	/** Points of the whole source tree. */
	private final long total;
	private long tiles;
	private long points;
	/**
	 * Volatile, so a close from another thread stops the pass at its next tile.
	 */
	private volatile boolean closed;

	public LevelWorker(ProgressiveWriter writer) {
		CachedShape root = writer.source == null ? null : writer.source.getShape();
		total = root == null ? 0 : root.getTotalSize();
	}

	/** Takes one tile; goes on until the worker is closed. */
	@Override
	public boolean test(Object node) {
		if (closed) {
			return false;
		}
		tiles++;
		if (node instanceof CachedShape shape) {
			points += shape.getPointCount();
		}
		return true;
	}

	/** @return the share of the source's points passed so far, in percent */
	public float getProgress() {
		// Without a known total, progress is 0 before the first tile and 100 after it; otherwise
		// it is capped at 100, so 250 of 1000 points gives 25.
		return total <= 0 ? (tiles > 0 ? 100f : 0f) : (float) Math.min(100.0, 100.0 * points / total);
	}

	public long getTileCount() {
		return tiles;
	}

	@Override
	public void close() throws IOException {
		closed = true;
	}
}
