/*
 * Presents a DOM NodeList as a read-only random-access List by reading through to the NodeList on
 * each get and size call.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;
import java.util.stream.Stream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class NodeListView extends AbstractList<Node>
		implements RandomAccess {

	private final NodeList nodes;

	NodeListView(NodeList nodes) {
		this.nodes = nodes;
	}

	NodeListView() {
		this.nodes = new EmptyNodeList(this);
	}

	@Override
	public Node get(int index) {
		return nodes.item(index);
	}

	@Override
	public int size() {
		return nodes.getLength();
	}

	public Stream<Element> elementStream() {
		// Keeps only Element nodes, dropping text, comment and other node kinds.
		return stream().filter(Element.class::isInstance).map(Element.class::cast);
	}

}
