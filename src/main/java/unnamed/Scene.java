package unnamed;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;

/**
 * The point content one view shows: where the cached octree nodes of its projects attach (one
 * {@link SceneLink} per item and project, each over a group of its own under the view's content group),
 * with the point size settings the nodes build their point shapes with. A cached node keeps one
 * {@link ViewEntry} per scene and item and tells scenes apart by identity and id.
 */
public class Scene {

	private final int id;
	private final CaptureSource view;
	private final Group content;
	private final float pointScale;
	private final double minPointSize;
	private final double maxPointSize;
	/**
	 * Identity maps match items and campaigns by reference, not by equals. Equal but distinct
	 * objects each get their own link and group.
	 */
	private final Map<Item3, Map<Campaign, SceneLink>> links = new IdentityHashMap<>();
	private ItemHolder holder;

	/**
	 * @param id the scene's number (the third coordinate of the grid points of its nodes)
	 * @param view the view that shows the scene
	 * @param content the view's group the scene's groups are added to
	 * @param pointScale the scale the points are drawn at
	 * @param minPointSize the least point size on screen
	 * @param maxPointSize the largest point size on screen
	 */
	public Scene(int id, CaptureSource view, Group content, float pointScale, double minPointSize, double maxPointSize) {
		this.id = id;
		this.view = view;
		this.pointScale = pointScale;
		this.minPointSize = minPointSize;
		this.maxPointSize = maxPointSize;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	/** The item the scene shows (null while none is set). */
	public ItemHolder getHolder() {
		return holder;
	}

	public void setHolder(ItemHolder holder) {
		this.holder = holder;
	}

	public CaptureSource getView() {
		return view;
	}

	public float getPointScale() {
		return pointScale;
	}

	public double getMinPointSize() {
		return minPointSize;
	}

	public double getMaxPointSize() {
		return maxPointSize;
	}

	/**
	 * @return where the parts of the project are shown for the item; made, with its group under the
	 *         view's content group, on the first call for the pair
	 */
	public synchronized SceneLink linkFor(Item3 item, Campaign campaign) {
		// Synchronized, so two threads asking for the same pair never make two groups.
		Map<Campaign, SceneLink> byCampaign = links.computeIfAbsent(item, key -> new IdentityHashMap<>());
		SceneLink link = byCampaign.get(campaign);
		if (link == null) {
			BranchGroup group = newGroup();
			// The group is attached before it is stored. If the content group is live, Java 3D
			// must allow it to extend its children.
			content.addChild(group);
			link = new SceneLink(group);
			byCampaign.put(campaign, link);
		}
		return link;
	}

	private static BranchGroup newGroup() {
		BranchGroup group = new BranchGroup();
		// Capabilities must be set before the group goes live, since Java 3D refuses changes
		// afterwards. These let the link add, replace and read children, and let the group be
		// detached.
		group.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		group.setCapability(Group.ALLOW_CHILDREN_WRITE);
		group.setCapability(Group.ALLOW_CHILDREN_READ);
		group.setCapability(BranchGroup.ALLOW_DETACH);
		return group;
	}
}
