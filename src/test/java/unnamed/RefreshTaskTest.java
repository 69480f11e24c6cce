/*
 * Builds a library holding a folder document with a document under it, marks both dirty and
 * selects the folder. It then runs RefreshTask's background work directly and checks that the
 * folder is refreshed while the deeper document stays dirty.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RefreshTaskTest {

	@Test
	void refreshesTheListedDocumentsOfTheLibraryDownToItsLevel() {
		AppContext3 context = new DefaultContext();
		Library library = new Library(context, null);
		Document3 folder = new Document3(context);
		Document3 deep = new Document3(context);
		library.getRoot().addChild(folder);
		folder.addChild(deep);
		folder.touch();
		deep.touch();
		library.setSelected(folder, false);

		// doInBackground runs on the test thread, so its effects are in place when the assertions
		// run.
		new RefreshTask(library, List.of(), List.of(folder, deep)).doInBackground();

		assertFalse(folder.isDirty());
		assertTrue(deep.isDirty());
	}
}
