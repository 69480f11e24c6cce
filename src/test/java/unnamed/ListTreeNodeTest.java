/*
 * Checks that moveToFirst on the last of three children a, b, c reorders the parent to c, a, b,
 * keeping the others in order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ListTreeNodeTest {

	@Test
	void movingANodeBackPutsItAtTheTarget() {
		TagTreeNode root = new TagTreeNode();
		TagTreeNode a = new TagTreeNode(root), b = new TagTreeNode(root), c = new TagTreeNode(root);

		c.moveToFirst();

		assertEquals(List.of(c, a, b), root.getChildren());
	}
}
