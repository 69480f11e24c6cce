/*
 * Drives the settings dialog from createConfigDialog by changing its first property, the data
 * folder, and checks that the campaign takes the new folder and is marked modified.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job: the project toolbar's configure button: the campaign's settings dialog (Campaign.createConfigDialog). */
class CampaignTest {
	@TempDir
	Path dir;

	@Test
	void settingsDialogSetsTheDataFolder() {
		Campaign campaign = new Campaign("survey", dir, false);
		ButtonDialog dialog = campaign.createConfigDialog();
		// The folder is the dialog's first property key; orElseThrow fails if the dialog has none.
		PropertyKey folder = dialog.getPropertyKeys().findFirst().orElseThrow();

		// The change is accepted and stored straight into the campaign.
		assertTrue(dialog.handleChange(folder, dir.resolve("data"), false));
		assertEquals(dir.resolve("data"), campaign.getWorkDirectory());
		assertTrue(campaign.isModified());
		assertFalse(campaign.getDataFolder().isEmpty());
	}
}
