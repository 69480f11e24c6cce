package unnamed;

import geom.DoublePoint3;
import geom.Matrix4;
import geom.Point2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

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
	/**
	 * The entities held by the tree's nodes that show within maxRadius pixels of the screen point of the view. An
	 * entity that is a scene element ({@link Archive}) shows at the centre of its bounds (in model coordinates, taken
	 * to the world by modelToWorld, null: they are the world's).
	 *
	 * @param filter takes the entities looked at (null: all)
	 * @param negate when set, the entities the filter refuses are taken instead
	 * @return a hit per entity found, with the entity as its payload and the view as its owner
	 */
	public List<Hit> collect(int x, int y, CaptureSource view, ViewMapper mapper, Predicate<EntityFilter> filter,
			double maxRadius, Matrix4 modelToWorld, boolean negate) {
		// Open is used as a stack: the last feed added is visited next, so the tree is walked
		// depth first without recursion.
		List<Hit> hits = new ArrayList<>();
		List<Feed> open = new ArrayList<>();
		if (feed != null)
			open.add(feed);
		while (!open.isEmpty()) {
			Feed node = open.remove(open.size() - 1);
			// Only octree nodes hold entries; any other feed is only descended through.
			if (node instanceof OctreeNode octreeNode)
				octreeNode.forEachEntry(entity -> {
					// With negate false, the entities the filter refuses are skipped; with negate
					// true, the ones it accepts are. A null filter takes everything, whatever
					// negate says.
					if (filter != null && filter.test(entity) == negate)
						return;
					// Only a scene element with bounds has a point that can be placed on the
					// screen.
					if (!(entity instanceof Archive element) || element.getBounds() == null)
						return;
					// The centre is copied, so the transform does not change the element's bounds.
					DoublePoint3 center = new DoublePoint3(element.getBounds().getCenter());
					if (modelToWorld != null)
						modelToWorld.transform(center);
					Point2 pixel = mapper.worldToPixel(center);
					// This is the Euclidean pixel distance, and a distance equal to maxRadius is
					// kept. A pixel at (103, 104) for the point (100, 100) is 5 away.
					if (pixel == null || Math.hypot(pixel.x - x, pixel.y - y) > maxRadius)
						return;
					Hit hit = new Hit(new Segment(center));
					hit.setPayload(entity, Payload.ITEM);
					hit.owner = view;
					hit.imagePoint = pixel;
					hits.add(hit);
				});
			// All eight octants are tried; absent children are null and skipped. Hits come out in
			// visiting order, not by distance.
			for (int octant = 0; octant < 8; octant++) {
				Feed child = node.getChild(octant);
				if (child != null)
					open.add(child);
			}
		}
		return hits;
	}
}
