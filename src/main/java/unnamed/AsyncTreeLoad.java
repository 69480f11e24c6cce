/*
 * Filters the owner's source tree on a background thread and completes itself with a RecordHolder
 * that wraps the filtered tree. The constructor takes a sequence number from the owner's
 * generation counter, starts filterTree through supplyAsync with the source table's selection
 * model, and hands the result to accept.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

class AsyncTreeLoad
		extends CompletableFuture<RecordHolder>
		implements Consumer<SceneNode> {
	public final int				sequence;
	public final DraggableTreeTable treeSource;
	public final boolean	 expanded;
	RefreshMode parent;
	final FilteredTreeTableModel owner;

	AsyncTreeLoad(
			FilteredTreeTableModel owner,
			SceneNode node,
			Command op,
			RefreshMode parent,
			DraggableTreeTable source,
			boolean restrict,
			boolean expanded) {
		this.owner  = owner;
		this.sequence   = owner.generation.incrementAndGet();
		this.treeSource = source;
		this.parent   = parent;
		this.expanded = expanded;

		CompletableFuture.supplyAsync( () ->
				owner.filterTree(owner.sourceTree,
				op, source.getTreeSelectionModel(),
				restrict)
		)
			.thenAccept(this);
	}

	@Override
	public void accept(SceneNode tree) {
		// A null filter result becomes an empty SceneNode, so the holder always gets a tree.
		if (tree == null)
			tree = new SceneNode();
		complete(new RecordHolder(owner, this, tree));
	}
}
