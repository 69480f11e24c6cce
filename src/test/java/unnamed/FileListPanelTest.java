/*
 * Runs FileListPanel actions on shared files in a temporary folder. One test checks what SUBSCRIBE
 * and UPDATE do to an entry's status and check mark. The other checks that a newly added
 * subscription can be found again by its path.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file list's actions on the shared files it shows. */
class FileListPanelTest {

	@Test
	void subscribingMarksAFreshSharedFileNewAndKeepsTheStateOfAFollowedOne(@TempDir Path folder) throws Exception {
		FileListPanel list = new App().getFileListPanel();
		FileEntry fresh = new FileEntry(Files.writeString(folder.resolve("a.myp"), ""), ItemKind.Subscriptions);
		FileEntry followed = new FileEntry(Files.writeString(folder.resolve("b.myp"), ""), ItemKind.Subscriptions);
		followed.setStatus(ChangeType3.OUTDATED);

		assertTrue(list.applyAction(fresh, FileAction.SUBSCRIBE));
		assertTrue(list.applyAction(followed, FileAction.UPDATE));
		// SUBSCRIBE on a fresh entry sets its status to NEW and checks it.
		assertEquals(ChangeType3.NEW, fresh.getStatus());
		assertTrue(fresh.isChecked());
		// UPDATE leaves an already followed entry at OUTDATED.
		assertEquals(ChangeType3.OUTDATED, followed.getStatus());
	}

	@Test
	void aNewlyScannedSubscriptionJoinsTheList(@TempDir Path folder) throws Exception {
		FileListPanel list = new App().getFileListPanel();
		Path file = Files.writeString(folder.resolve("a.myp"), "");

		FileEntry added = list.addOrUpdateFile(file, ItemKind.Subscriptions);
		// A newly added file starts as NEW.
		assertEquals(ChangeType3.NEW, added.getStatus());
		// findFile returns the same entry that was added for this path, not a copy.
		assertSame(added, list.findFile(file));
	}
}
