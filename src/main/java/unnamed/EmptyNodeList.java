package unnamed;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A DOM node list without nodes, for a view that has none. */
final class EmptyNodeList implements NodeList {

	private final NodeListView owner;

	EmptyNodeList(NodeListView owner) {
		this.owner = owner;
	}

	@Override
	public Node item(int index) {
		return null;
	}

	@Override
	public int getLength() {
		return 0;
	}
}
