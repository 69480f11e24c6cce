/*
 * Builds small trees of ShapeNode objects through a helper that names a node and, when a parent is
 * given, adds it as that parent's child. The order of the addChild calls fixes the child order,
 * and the traversal asserts depend on it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The scene node tree the parsers build: names, children, paths, ancestor names, moves between parents. */
class Node3Test {

	private static Node3 node(String name, Node3 parent) {
		Node3 node = new ShapeNode();
		node.setName(name);
		if (parent != null) {
			parent.addChild(node);
		}
		return node;
	}

	@Test
	void buildsFindsAndMovesNodes() {
		Node3 root = node("root", null);
		Node3 pump = node("pump", root);
		Node3 pipe = node("pipe", root);
		Node3 flange = node("flange", pipe);

		// true searches every depth; flange is a grandchild of root.
		assertSame(flange, root.findChild("flange", true));
		assertEquals("root/pipe/flange", flange.getPath("/"));
		// The ancestor names include the node itself but leave out the root.
		assertEquals(List.of("pipe", "flange"), flange.getAncestorNames());
		assertSame(root, flange.getRoot());
		// getAllDescendants lists the nodes in pre-order without the root, while
		// collectNodes(true) also puts the root first.
		assertEquals(List.of(pump, pipe, flange), root.getAllDescendants());
		assertEquals(List.of(root, pump, pipe, flange), root.collectNodes(true));
		List<String> postOrder = new ArrayList<>();
		root.forEachNode(n -> postOrder.add(n.getName()));
		// forEachNode visits children before their parent and ends at the root.
		assertEquals(List.of("pump", "flange", "pipe", "root"), postOrder);

		flange.reparentTo(pump);
		assertSame(pump, flange.getParent());
		// reparentTo also detaches the node from its old parent, leaving pipe with no children.
		assertEquals(0, pipe.getChildren().size());
		assertEquals("root/pump/flange", flange.getPath("/"));
		root.removeChild(pipe);
		assertNull(pipe.getParent());
		assertEquals(List.of(pump), root.getChildren());
	}

	@Test
	void findsALaterDirectChildWithoutRecursing() {
		Node3 root = node("root", null);
		node("pump", root);
		Node3 pipe = node("pipe", root);
		// false limits the search to direct children; pipe is the second of them, so the search
		// must look past the first.
		assertSame(pipe, root.findChild("pipe", false));
	}
}
