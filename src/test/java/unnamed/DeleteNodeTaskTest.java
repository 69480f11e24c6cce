/*
 * Runs the task's background step directly on the test thread with a modeless dialog. It then
 * checks that the step returns 1, that the AFTER_DELETE_NODE handler receives the node itself,
 * that the parent no longer lists the node and that the dialog is hidden.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Dialog;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Deleting a scene node in the background: it leaves its parent, the progress dialog closes and the app hears AFTER_DELETE_NODE. */
class DeleteNodeTaskTest {

	@Test
	void removesTheNodeFromItsParentThenReportsIt() throws Exception {
		ItemList2 parent = new ItemList2(), node = new ItemList2();
		parent.addChild(node);
		AppContext3 app = new AppContext3();
		CompletableFuture<Object> after = new CompletableFuture<>();
		app.onAction(ActionType.AFTER_DELETE_NODE, removed -> after.complete(removed) ? null : null);
		ArrayUtil dialog = new ArrayUtil(null, Dialog.ModalityType.MODELESS, "delete", false, true, "");

		// doInBackground is called directly, so it runs on the test thread and has finished before
		// the assertions run.
		assertEquals(1, new DeleteNodeTask(app, dialog, node).doInBackground());
		assertSame(node, after.get(10, TimeUnit.SECONDS));
		assertFalse(parent.getChildNodes().contains(node));
		assertFalse(dialog.isVisible());
		// Disposing releases the dialog's native resources after the test.
		dialog.dispose();
	}
}
