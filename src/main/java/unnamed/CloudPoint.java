package unnamed;

/** A point of a streamed point cloud as the octree hands it out (picked, collected, filtered). */
public interface CloudPoint extends PointState {

	/** Whether the point is no larger than the size limit (a size-limited collection keeps only such points). */
	default boolean matchesSize(int maxSize) {
		// Inclusive: a point exactly at the limit is kept.
		return getPointSize() <= maxSize;
	}
}
