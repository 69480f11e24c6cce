package unnamed;

import org.jogamp.java3d.BranchGroup;

/**
 * What a cached octree node shows in one scene for one item (the {@link Item3} whose cloud it is): the points it queried, the point
 * shape built from them and the group of its bound box, with how far the item's filters contain the node
 * and which source the points came from. The node keeps one entry per scene and item.
 */
class ViewEntry {

	final CachedShape owner;
	final Scene scene;
	final Item3 key;
	PointArray points;
	PointShape shape;
	BranchGroup boundsGroup;
	Containment containment;
	/**
	 * Compared with the shown source in needsUpdate.
	 */
	short sourceIndex;

	ViewEntry(CachedShape owner, Scene scene, Item3 key, PointArray points, PointShape shape,
			BranchGroup boundsGroup, Containment containment, short sourceIndex) {
		this.owner = owner;
		this.scene = scene;
		this.key = key;
		this.points = points;
		this.shape = shape;
		this.boundsGroup = boundsGroup;
		this.containment = containment;
		this.sourceIndex = sourceIndex;
	}

	/** Whether the entry must be built again: the item's filters now contain the node otherwise, or another source is shown. */
	boolean needsUpdate(Containment containment, short sourceIndex) {
		// Any change in either one means a rebuild. The points, shape and bound group themselves
		// are not compared.
		return this.containment != containment || this.sourceIndex != sourceIndex;
	}

	/**
	 * Changes the containment without a rebuild, so a later needsUpdate with the same containment
	 * returns false.
	 */
	void setContainment(Containment containment) {
		this.containment = containment;
	}

	/** Shows the entry's shape and bound box through the link. */
	void attach(SceneLink link) {
		// No link, no change.
		if (link == null) {
			return;
		}
		// The shape and the bound group may be absent; only those present are attached.
		if (shape != null) {
			link.attach(shape);
		}
		if (boundsGroup != null) {
			link.attach(boundsGroup);
		}
	}

	/** Takes the entry's shape and bound box out of the scene. */
	void detach(SceneLink link) {
		if (link == null) {
			return;
		}
		// Only the parts that exist are detached.
		if (shape != null) {
			link.detach(shape);
		}
		if (boundsGroup != null) {
			link.detach(boundsGroup);
		}
	}
}
