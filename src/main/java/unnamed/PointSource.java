package unnamed;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * A set of points that can be walked (an octree node of a point cloud): thinned by a factor, filtered, streamed.
 */
public interface PointSource extends Iterable<CloudPoint> {

	/** @return the scale of the source's points */
	double getScale();

	/** @return the bounds of the points, in world coordinates or else in the source's own */
	BoundingBox2 getWorldBounds(boolean useWorldTransform);

	/** @return the number of points */
	long getPointCount();

	/** Walks every factor-th point. */
	Iterator<CloudPoint> iterator(int factor);

	@Override
	default Iterator<CloudPoint> iterator() {
		return iterator(1);
	}

	/**
	 * Streams every factor-th point, in order.
	 *
	 * @param transformed whether the caller wants the points with the source's transform applied; a source
	 *                    walks its points as they are stored, which is both for one that stores them placed
	 */
	default Stream<CloudPoint> stream(int factor, boolean transformed) {
		// A factor of 1 or less walks every point through the default spliterator. Larger factors
		// report getPointCount() / factor as the size, so 10 points at factor 3 report 3.
		Spliterator<CloudPoint> points = factor <= 1 ? spliterator()
				: Spliterators.spliterator(iterator(factor), getPointCount() / factor, Spliterator.ORDERED);
		// The stream is sequential, and the transformed flag plays no part in it.
		return StreamSupport.stream(points, false);
	}

	/** @return the points of this source that the predicate accepts */
	default PointSource filter(Predicate<CloudPoint> predicate) {
		// Captured so the anonymous class reaches the outer source. Inside it, this is the
		// filtered view.
		PointSource source = this;
		return new PointSource() {
			@Override
			public double getScale() {
				return source.getScale();
			}

			@Override
			public BoundingBox2 getWorldBounds(boolean useWorldTransform) {
				return source.getWorldBounds(useWorldTransform);
			}

			@Override
			public long getPointCount() {
				// Counts by walking and filtering every point of the source, so each call costs a
				// full pass.
				return stream(1, false).count();
			}

			@Override
			public Iterator<CloudPoint> iterator(int factor) {
				// The factor thins the source before the predicate, so it counts source points,
				// not accepted ones.
				return source.stream(factor, false).filter(predicate).iterator();
			}

			@Override
			public Spliterator<CloudPoint> spliterator() {
				return source.stream(1, false).filter(predicate).spliterator();
			}
		};
	}
}
