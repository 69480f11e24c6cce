package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * The settings of a project's point data: the octree root its level-of-detail runs read
 * ({@link Node6}), the nodes it holds, and where the output of each level goes.
 */
public class ProjectSettings {

	/** the scale the project's points are shown at; kept in the render settings file */
	public static float scale = 1f;
	/** the fewest points a level shows; kept in the render settings file */
	public static int minimum = 0;
	/** the most points a level shows; kept in the render settings file */
	public static int maximum = Integer.MAX_VALUE;

	private final boolean scene;
	private final Campaign campaign;
	private Node6 root;
	private final List<Node7> nodes = new ArrayList<>();

	/**
	 * @param scene whether the settings hold a scene of their own rather than a project's points
	 * @param campaign the project, or null for settings that stand alone
	 */
	public ProjectSettings(boolean scene, Campaign campaign) {
		this.scene = scene;
		this.campaign = campaign;
	}

	public boolean isScene() { return scene; }

	public Campaign getCampaign() { return campaign; }

	/** The tree element that stands for the project: its library's root document's builder (null without a project). */
	public ElementBuilder getElement() {
		Library library = campaign != null ? campaign.getLibrary() : null;
		// Null when there is no project, no library or no root document.
		return library != null && library.getRoot() != null ? library.getRoot().getElementBuilder() : null;
	}

	/**
	 * The element named name right under the project's element, or null when there is none; with create (a null
	 * create is false) a missing one is made.
	 */
	public ElementBuilder find(String name, Boolean create) {
		ElementBuilder element = getElement();
		// A single path segment, so only direct children of the project's element are searched or
		// made.
		return element == null ? null
				: element.resolvePath(new String[] { name }, Boolean.TRUE.equals(create), false, false, false);
	}

	/** The builder of the project's library document whose id is given (the root's when none has it). */
	public ElementBuilder getBuilder(long id) {
		// Without a project the shared library instance is searched.
		Library library = campaign != null ? campaign.getLibrary() : Library.getInstance();
		// One-element array so the lambda can set it; it starts at the root, so an unknown id
		// gives the root's builder, and with a repeated id the last visited wins.
		Document3[] found = { library.getRoot() };
		library.getRoot().visitAll(d -> {
			if (d.getId() == id) {
				found[0] = d;
			}
		});
		return found[0].getElementBuilder();
	}

	/**
	 * A new document named name of the kind, made at created (now when null), in the project's library under its
	 * document whose id is parentId (see {@link Library#createEntry}).
	 */
	public ElementBuilder createEntry(String name, int kind, long parentId, java.util.Date created) {
		// The same library choice as getBuilder.
		Library library = campaign != null ? campaign.getLibrary() : Library.getInstance();
		return library.createEntry(name, kind, parentId, created);
	}

	/**
	 * Links the source element to the target: a link element (one that holds no document of its own and names the
	 * source as its link target) is put under the target, so the target lists the source while the source stays
	 * where it is. With notify the target's document is told that its structure changed.
	 *
	 * @return the link element, or null when there is no source or target
	 */
	public ElementBuilder link(ElementBuilder source, ElementBuilder target, boolean notify) {
		// Linking an element to itself also gives null.
		if (source == null || target == null || source == target) {
			return null;
		}
		// An existing link to the source is returned as is, so linking twice makes no second link
		// and fires nothing.
		for (ElementBuilder child : target.getChildren()) {
			if (child.isLinkMode() && child.getLinkTarget() == source) {
				return child;
			}
		}
		// The link belongs to the settings' project, or to the target's when these settings stand
		// alone.
		ElementBuilder link = ElementBuilder.create(target, true, source, campaign != null ? campaign : target.getCampaign(), null);
		if (notify) {
			target.fire(ChangeKind.STRUCTURE_MODIFIED, link, false, source);
		}
		return link;
	}

	/** @return the octree root of the project's points, or null before the points are read */
	public Node6 getRoot() { return root; }

	public Node6 getNode() { return root; }

	public void setRoot(Node6 root) { this.root = root; }

	public void addNode(Node7 node) { nodes.add(node); }

	/** Hands each node of the project to the consumer. */
	public void forEachNode(Consumer<? super Node7> consumer) {
		// A copy, so the consumer may call addNode; nodes added meanwhile are not visited in this
		// pass.
		for (Node7 node : new ArrayList<>(nodes))
			consumer.accept(node);
	}

	/** The nodes (those the filter takes; all with none) that the ray from origin along direction meets. */
	public List<Node7> intersectAll(DoublePoint3 origin, DoubleVector3 direction, Predicate<? super Node7> filter) {
		List<Node7> hit = new ArrayList<>();
		for (Node7 node : new ArrayList<>(nodes))
			if ((filter == null || filter.test(node)) && node.intersect(origin, direction) != null)
				hit.add(node);
		return hit;
	}

	/** @return the folder the output of a level goes to: "level&lt;n&gt;" in the project's work folder */
	public Path getPath(long level) {
		// Without a project or work folder the levels go under the current folder: level 3 goes to
		// "./level3".
		Path base = campaign != null && campaign.getWorkDirectory() != null ? campaign.getWorkDirectory() : Paths.get(".");
		return base.resolve("level" + level);
	}

	/** @return the output folder of the level, the first level when the level is below it */
	public Path getEnabledPath(int level) {
		// Negative levels clamp to 0: level -2 goes to "level0".
		return getPath(Math.max(0, level));
	}
}
