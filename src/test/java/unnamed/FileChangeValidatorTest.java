/*
 * Runs FileChangeValidator.processEntry on the event thread for outdated shared files. For a
 * listed file, the test checks that a StatusPanel card is added to the blinking menu button's
 * hovering list and registered as the entry's listener. For a pending file outside the validated
 * folder, it checks that the file is not taken.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job: a shared file changed by someone else is announced on a card that ActionPanelFactory builds, shown beside the message button. */
class FileChangeValidatorTest {

	@Test
	void aModifiedSharedFileGetsAModificationCard(@TempDir Path folder) throws Exception {
		App app = new App();
		FileEntry entry = new FileEntry(Files.writeString(folder.resolve("plan.myp"), ""), ItemKind.Subscriptions);
		app.getFileListPanel().addFile(entry);
		entry.setStatus(ChangeType3.OUTDATED);
		// processEntry returns false here, even though it adds the card.
		SwingUtilities.invokeAndWait(() -> assertFalse(app.getFileChangeValidator().processEntry(entry, false)));

		List<Reporter3> shown = BlinkingMenuButton.getInstance().hovering;
		// The newest card is the last element of the hovering list.
		Reporter3 card = shown.get(shown.size() - 1);
		assertInstanceOf(StatusPanel.class, card);
		// The panel's first listener reference for the entry resolves to that same card.
		assertSame(card, app.getFileListPanel().getListeners(entry).get(0).get());
		SwingUtilities.invokeAndWait(() -> app.getFileListPanel().notifyListeners(entry)); // shown again, where it was
		// After notifying listeners, the card is still in the hovering list.
		assertTrue(shown.contains(card));
	}

	@Test
	void anOutdatedPendingFileOutsideTheValidatedFolderIsNotTaken(@TempDir Path folder) throws Exception {
		App app = new App();
		ConfigEntry project = new ConfigEntry("", null);
		project.setValue(ValidationMode.VALIDATION.name());
		SystemInfo.getInstance().put(null, project); // the project's entry, under the key the start puts it
		FileChangeValidator validator;
		try {
			// The validator is constructed while the project entry holds VALIDATION mode, so that
			// mode is what it reads.
			validator = new FileChangeValidator(app);
		} finally {
			// The entry is removed even if construction fails, so later tests do not run in
			// validation mode.
			SystemInfo.getInstance().put(null, null);
		}
		FileEntry entry = new FileEntry(Files.writeString(folder.resolve("plan.myp"), ""), ItemKind.Subscriptions);
		entry.setStatus(ChangeType3.OUTDATED);
		entry.setPendingState(PendingState.PENDING);
		// A file in a fresh temporary folder is not managed by the validator.
		assertFalse(validator.getValidator().isManaged(entry));
		// Even as an outdated pending file, it is not taken, so processEntry returns false.
		SwingUtilities.invokeAndWait(() -> assertFalse(validator.processEntry(entry, false)));
	}
}
