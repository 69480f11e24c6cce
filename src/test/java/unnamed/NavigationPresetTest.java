/*
 * Writes preset files into a temporary folder and checks NavigationPreset.loadItems. Each file
 * yields a preset named after the file without its extension. A preset keeps only the KEY=VALUE
 * lines whose key is a known ControlId, with blanks trimmed around the equals sign. A file with no
 * known setting, or a missing folder, yields no preset.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The navigation presets that the settings page offers, read from the plug-in folder. */
class NavigationPresetTest {

	@Test
	void presetsAreReadFromTheFolderByFileNameWithTheirKnownSettings(@TempDir Path dir) throws Exception {
		// Only MOUSE_ZOOM_SPEED survives from this file: the unknown key and the line without an
		// equals sign are dropped, so one setting remains.
		Files.writeString(dir.resolve("b-walk.txt"), "MOUSE_ZOOM_SPEED=7\nNOT_A_SETTING=1\nno separator\n");
		Files.writeString(dir.resolve("a-orbit.txt"), "LINEAR_SPEED_3D = 2.5\n");
		Files.writeString(dir.resolve("empty.txt"), "UNKNOWN=3\n");
		List<NavigationPreset> items = NavigationPreset.loadItems(dir);
		assertEquals(2, items.size(), "a file without a known setting is no preset");
		// a-orbit comes first although it was written second, so the presets are ordered by name.
		assertEquals("a-orbit", items.get(0).getName());
		assertEquals("2.5", items.get(0).getSettings().get(ControlId.LINEAR_SPEED_3D));
		assertEquals("7", items.get(1).getSettings().get(ControlId.MOUSE_ZOOM_SPEED));
		assertEquals(1, items.get(1).getSettings().size());
	}

	@Test
	void aMissingFolderGivesNoPresets(@TempDir Path dir) {
		assertTrue(NavigationPreset.loadItems(dir.resolve("missing")).isEmpty());
	}
}
