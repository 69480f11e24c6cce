package unnamed;

/**
 * What bounds the level-of-detail choice of a point-cloud project ({@link BucketSelector}): the
 * project and the octree it reads its nodes from, and the shared thresholds.
 */
public abstract class Limits {

	/** the smallest weight (size on screen, in pixels) a node needs to be tracked */
	public static int weightThreshold = 4;

	/** nodes nearer than this distance to the tracked point are always taken */
	public static double nearDistance = 2.0;

	/** @return the octree of the project's points */
	public abstract Feed getFeed();

	/** @return the project the nodes belong to */
	public abstract Campaign getActiveCampaign();
}
