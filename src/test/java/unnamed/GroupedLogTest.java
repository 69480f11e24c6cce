/*
 * Checks the grouped log from start to finish: lines added under a group name or reported at a
 * level are held in memory, read back by group or by level, saved to text files and then cleared.
 * One log is carried through these steps in order, so each save sees every line added above it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The grouped in-memory message log of a task: lines filed by group or level, saved to a file. */
class GroupedLogTest {

	@Test
	void filesLinesByGroupAndLevelAndSavesThem(@TempDir Path dir) throws Exception {
		GroupedLog log = new GroupedLog();
		log.addAndLog("walls", "wall 1 skipped");
		log.addAndLog("walls", "wall 2 skipped");
		// The line with a null group is expected to be left out. The four entries counted below
		// are the two wall lines and the two level lines.
		log.addAndLog(null, "dropped");
		log.report(Level2.ERROR.getValue(), "no scale");
		log.report(Level2.INFO.getValue(), "3 items");

		assertEquals(3, log.size2());
		assertEquals("wall 1 skipped\nwall 2 skipped", log.joinLines("walls"));
		assertEquals(List.of("no scale"), log.linesOf("ERROR"));
		assertFalse(log.hasGroup("none"));
		assertEquals(4, log.entries().count());

		Path levels = dir.resolve("levels.txt");
		assertTrue(log.saveLevelsToFile(levels.toString()));
		List<String> lines = Files.readAllLines(levels);
		// The level file is expected to put the INFO line before the ERROR line and to hold no
		// group lines.
		assertTrue(lines.indexOf("3 items") < lines.indexOf("no scale"), lines.toString());
		assertFalse(lines.contains("wall 1 skipped"));

		Path all = dir.resolve("all.txt");
		assertTrue(log.saveToFile(all.toString()));
		assertTrue(Files.readAllLines(all).containsAll(List.of("wall 1 skipped", "wall 2 skipped", "no scale", "3 items")));
		log.clear();
		assertTrue(log.isEmpty());
	}
}
