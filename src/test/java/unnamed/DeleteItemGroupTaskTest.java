/*
 * The first test links a group named "scans" into both a builder tree and its document tree, then
 * dispatches DELETE_ITEM_GROUP with the group in the parameters. It waits up to ten seconds for
 * the AFTER_DELETE_ITEM_GROUP handler's result, expecting a count of one deleted and both trees
 * emptied. The second test checks that a group's path is its name, that openItem finds the group
 * document by that path, and that it returns null for an unknown path.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Job: the app deletes an item group in the background, then tells its handlers (DELETE_ITEM_GROUP). */
class DeleteItemGroupTaskTest {

	@Test
	void deletesTheGroupThenReportsIt() throws Exception {
		Document3 rootDocument = new Document3();
		ElementBuilder root = new ElementBuilder(rootDocument);
		Document3 groupDocument = new Document3();
		groupDocument.setName("scans", false);
		ElementBuilder group = new ElementBuilder(groupDocument);
		// The group is linked in both trees so that the deletion can be checked against each of
		// them.
		root.addChild(group);
		rootDocument.addChild(groupDocument);

		AppContext3 app = new AppContext3();
		CompletableFuture<Object> after = new CompletableFuture<>();
		// The handler completes the future with its argument; the conditional only gives the
		// lambda a value to return, which is null either way.
		app.onAction(ActionType.AFTER_DELETE_ITEM_GROUP, result -> after.complete(result) ? null : null);
		Settings3 params = new Settings3();
		params.put("group", group);
		app.dispatch(ActionType.DELETE_ITEM_GROUP, params);

		// get blocks for at most ten seconds and throws TimeoutException if no report arrives.
		Settings3 result = (Settings3) after.get(10, TimeUnit.SECONDS);
		assertEquals(1, result.get("deleted"));
		assertTrue(root.getChildren().isEmpty());
		assertEquals(0, rootDocument.getChildCount());
	}

	@Test
	void aGroupIsFoundByItsPathInTheTargetTree() {
		Document3 rootDocument = new Document3();
		ElementBuilder root = new ElementBuilder(rootDocument);
		Document3 groupDocument = new Document3();
		groupDocument.setName("scans", false);
		ElementBuilder group = new ElementBuilder(groupDocument);
		root.addChild(group);

		assertEquals("scans", group.getPath());
		assertEquals(groupDocument, Library.openItem(null, root, false, group.getPath(), false, null));
		assertEquals(null, Library.openItem(null, root, true, "missing", false, null));
	}
}
