package unnamed;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;

/**
 * Where the parts of one campaign are shown in a scene for one item: the Java3D group the
 * cached octree nodes attach their point shapes and bound boxes to (Scene.linkFor(item, campaign)).
 */
public class SceneLink {

	private final Group group;

	public SceneLink(Group group) {
		this.group = group;
	}

	/** Shows the part in the scene: it is added to the group (a part that sits elsewhere is moved). */
	public void attach(BranchGroup part) {
		// Checking the parent first keeps an attached part from being detached and added again.
		if (part.getParent() != group) {
			part.detach();
			group.addChild(part);
		}
	}

	/** Takes the part out of the scene, when it is shown in this group. */
	public void detach(BranchGroup part) {
		// A part under another group is left where it is.
		if (part.getParent() == group) {
			part.detach();
		}
	}
}
