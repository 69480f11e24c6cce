package unnamed;

/**
 * The root of a point-cloud project's octree: the level-of-detail runs choose its nodes within the
 * shared point budget.
 */
public class Node6 extends Limits {

	/** the number of points the 3D view shows at most */
	public static int weightLimit = 5_000_000;

	/** the deepest octree level the level-of-detail runs open (0: no limit); kept in the render settings file */
	public static int level = 0;
	/** the number of nodes a level-of-detail run loads at once (0: no limit); kept in the render settings file */
	public static int count = 0;
	/** the weight of a node's screen size against its depth when the runs choose nodes; kept in the render settings file */
	public static double weight = 1.0;

	private final Campaign campaign;
	private final Feed feed;

	public Node6(Campaign campaign, Feed feed) {
		this.campaign = campaign;
		this.feed = feed;
	}

	public Campaign getCampaign() { return campaign; }

	@Override
	public Campaign getActiveCampaign() { return campaign; }

	@Override
	public Feed getFeed() { return feed; }
}
