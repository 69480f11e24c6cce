/*
 * Builds a small tree of ListTreeNode nodes that carry text payloads. It checks search, traversal
 * order, finding the root, reordering, deep copy and removal. A second test gives the root a
 * NodePolicy that accepts only null payloads, and checks that a payload is refused, that adding an
 * attached child again is skipped, and that cycles are refused.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The generic parent/child tree with payloads and insert policies (base of the tag tree). */
class TreeNode3Test {

	/**
	 * A minimal payload whose copy makes a new instance, which lets the copy test tell shared
	 * payloads from copied ones.
	 */
	static final class Name implements NodePayload {
		final String text;
		Name(String text) { this.text = text; }
		@Override public NodePayload copy() { return new Name(text); }
	}

	/**
	 * A concrete node type; createNode returns a new node of this type without a parent.
	 */
	static final class Node extends ListTreeNode<Name, Node> {
		Node(Node parent, NodePolicy policy) { super(parent, policy); }
		Node(Node parent) { super(parent); }
		@Override public Node createNode() { return new Node(null); }
	}

	/**
	 * Maps nodes to their payload texts so that orders can be compared as plain string lists.
	 */
	private static List<String> names(List<Node> nodes) {
		return nodes.stream().map(n -> n.getPayload().text).collect(Collectors.toList());
	}

	@Test
	void buildsSearchesReordersAndCopiesTree() {
		Node root = new Node(null);
		root.setPayload(new Name("root"));
		Node a = root.appendPayload(new Name("a"));
		// The constructor that takes a parent attaches the new node to it, as getParent below
		// confirms.
		Node b = new Node(root);
		b.setPayload(new Name("b"));
		Node a1 = a.appendPayload(new Name("a1"));
		assertSame(root, b.getParent());
		// Here the nodes come level by level, a and b before a1, and the root itself is not in the
		// list.
		assertEquals(List.of("a", "b", "a1"), names(root.findAll(n -> true, true)));
		assertSame(a1, root.findDescendant(n -> n.getPayload().text.equals("a1"), ChildMode.DFS));
		assertEquals("root", a1.getRoot().getPayload().text);

		// moveToFirst puts b ahead of a, so a's index becomes 1.
		b.moveToFirst();
		assertEquals(List.of("b", "a"), names(root.getChildren()));
		assertEquals(1, a.getIndex());

		Node copy = new Node(null);
		// The copy keeps the reordered child order. The a1 of the copy sits at
		// getChild(1).getChild(0) and holds a different payload instance.
		copy.copyFrom(root);
		assertEquals(List.of("b", "a", "a1"), names(copy.findAll(n -> true, true)));
		assertNotSame(a1.getPayload(), copy.getChild(1).getChild(0).getPayload());

		// removeFromParent reports SUCCESS, clears the parent and leaves only b under the root.
		assertEquals(InsertResult.SUCCESS, a.removeFromParent());
		assertNull(a.getParent());
		assertEquals(List.of("b"), names(root.getChildren()));
	}

	@Test
	void policyRefusesPayloadsAndLoopsAreRefused() {
		// The policy accepts only a null payload and any non-null child policy.
		NodePolicy noPayload = new NodePolicy() {
			@Override public boolean allowsPayload(NodePayload payload) { return payload == null; }
			@Override public boolean allowsPolicy(NodePolicy childPolicy) { return childPolicy != null; }
		};
		Node root = new Node(null, noPayload);
		assertEquals(InsertResult.FAIL, root.tryAppendPayload(new Name("x")));
		assertNull(root.appendPayload(new Name("x")));
		Node child = new Node(root);
		// The child is already attached by its constructor, so adding it again gives SKIP and the
		// child count stays 1.
		assertEquals(InsertResult.SKIP, root.addChild(child));
		// Adding an ancestor under its descendant, or a node under itself, fails, so the tree
		// cannot form a cycle.
		assertEquals(InsertResult.FAIL, child.addChild(root));
		assertEquals(InsertResult.FAIL, root.addChild(root));
		assertEquals(1, root.childCount());
	}
}
