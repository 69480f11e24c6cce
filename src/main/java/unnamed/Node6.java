package unnamed;

/**
 * The root of a point-cloud project's octree: the level-of-detail runs choose its nodes within the
 * shared point budget.
 */
public class Node6 extends Limits {

	/** the number of points the 3D view shows at most */
	public static int weightLimit = 5_000_000;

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
