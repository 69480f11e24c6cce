/*
 * Builds a root with one named group child and an item inside a subscriptions-kind document, then
 * registers a DELETE_ITEM_GROUP handler on an app context. The delete task runs synchronously, and
 * the handler only records that it was called.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Job: deleting an item opens its location, then asks the app to delete the item's group (DELETE_ITEM_GROUP). */
class ItemDeleteTaskTest {

	@Test
	void anItemInTheSubscriptionsHasItsGroupDeleted() throws Exception {
		Document3 rootDocument = new Document3();
		ElementBuilder root = new ElementBuilder(rootDocument);
		Document3 groupDocument = new Document3();
		groupDocument.setName("scans", false);
		ElementBuilder group = new ElementBuilder(groupDocument);
		root.addChild(group);
		Document3 subscriptions = new Document3();
		subscriptions.setKind(ItemKind.Subscriptions.getId());
		Document3 item = new Document3();
		subscriptions.addChild(item);

		AppContext3 app = new AppContext3();
		AtomicBoolean posted = new AtomicBoolean();
		app.onAction(ActionType.DELETE_ITEM_GROUP, parameter -> { posted.set(true); return null; });
		new ItemDeleteTask(null, item, null, root, group).doInBackground();
		// An empty invokeAndWait waits until work already queued on the event thread has run, so
		// the flag is read only after any posted action.
		SwingUtilities.invokeAndWait(() -> { });

		assertTrue(posted.get());
	}
}
