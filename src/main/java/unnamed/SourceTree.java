package unnamed;

/**
 * The model of the media tab of the playback window: the session's tracks (item groups, each over the recording it
 * plays) with their nodes, as a tree that {@link ReferenceTree} shows.
 */
public class SourceTree {

	private final ChoiceSource session;

	public SourceTree(ChoiceSource session) {
		this.session = session;
	}

	/** A new tree of the session's tracks as they are now: a root, a row per track, a row per node of a track. */
	public SceneNode createRoot() {
		SceneNode root = new SceneNode();
		// The root's owner wraps null: it stands for no track.
		root.setOwner(new NodeData(null));
		for (ItemGroup3 group : session.getItems()) {
			SceneNode groupNode = new SceneNode();
			// Rows follow the session's track order and each track's child order. The tree is
			// built once and does not follow later changes to the session.
			root.addChild(groupNode);
			groupNode.setOwner(new NodeData(group));
			for (BaseNode node : group.getChildren()) {
				SceneNode child = new SceneNode();
				groupNode.addChild(child);
				child.setOwner(new NodeData(node));
			}
		}
		return root;
	}
}
