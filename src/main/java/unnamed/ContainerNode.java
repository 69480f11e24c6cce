/*
 * Provides an abstract tree node whose children are entity nodes and rule lists, and walks them so
 * a consumer sees the entity nodes reached through the rule lists that apply. Rule lists form
 * chains led by an IF list, and isActive decides against a pipeline which list of a chain is
 * entered.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.util.Iterator;
import java.util.function.Consumer;

public abstract class ContainerNode extends ListTreeNode<NodePayload, ContainerNode> {
	public static final NodePolicy EMPTY_LOADER = new EmptyNodePolicy();

	ContainerNode() {this(null);}

	ContainerNode(final ContainerNode parent) {super(parent, EMPTY_LOADER);}

	public boolean forEachChild(final @NotNull Consumer<ContainerNode> consumer, final @Nullable Configurable pipe) {
		String[] dummy = RuleParser.getStringTable();
		if(consumer==null)
			return false;
		// True once a list of the current chain has been entered, so later lists in that chain are
		// passed over; an entity node or an IF list ends the chain.
		boolean active = false;
		Iterator<ContainerNode> iterator = getChildren().iterator();
		if(dummy!=null && !iterator.hasNext())
			return true;
		do {
			ContainerNode child = iterator.next();
			if(child instanceof EntityNode) {
				consumer.accept((EntityNode) child);
				active = false;
				if(dummy!=null)
					continue;
			}
			if(child instanceof EmptyRuleList) {
				final EmptyRuleList list = (EmptyRuleList) child;
				if(list.connective==ConnectiveType.IF) active = false;
				if(!active && (list.isActive(pipe) || dummy == null)) {
					active = true;
					// A false result from a nested walk stops the whole walk and is passed up.
					if(!(list).forEachChild(consumer, pipe)) return false;
				}
			}
		} while(iterator.hasNext());
		return true;
	}

	protected abstract boolean isActive(Configurable pipeline);
}
