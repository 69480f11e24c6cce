/*
 * Creates a manual and an automatic ObjectSelectionMode on one frame and sends each the same
 * selection change, holding a sphere of a campaign. Afterwards only the manual mode's scene view
 * of that campaign contains the sphere.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The manual selection mode of a scene view: the selected nodes of a campaign are put into the view. */
class ObjectSelectionModeTest {

	@TempDir
	Path dir;

	@Test
	void onlyTheManualModeShowsTheSelectedNodes() {
		AppContext3 context = new AppContext3();
		MainFrame4 frame = new MainFrame4(context);
		Campaign campaign = new Campaign("test", dir, false);
		SphereObject sphere = new SphereObject(null, campaign);

		ObjectSelectionMode manual = new ObjectSelectionMode(frame, context, PanelMode.MANUAL, false, "manual");
		manual.onSelectionChanged(Set.of(sphere), campaign, true);
		assertTrue(manual.getCanvas().getScene().getView(campaign).contains(sphere));

		// The same frame and context are reused, so only the panel mode differs between the two
		// cases.
		ObjectSelectionMode automatic = new ObjectSelectionMode(frame, context, PanelMode.AUTOMATIC, false, "auto");
		automatic.onSelectionChanged(Set.of(sphere), campaign, true);
		assertFalse(automatic.getCanvas().getScene().getView(campaign).contains(sphere));
		frame.dispose();
	}
}
