/*
 * Saves a project with a name and a serial into a temporary folder through launch, then opens the
 * folder with Project.open. It checks the fields read back, the descriptor's path, and that the
 * descriptor's bytes are the same after opening.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectTest {

	/** Opening a saved project folder reads the descriptor inside it and leaves the file as it was. */
	@Test
	void openingAProjectFolderReadsItsDescriptor(@TempDir Path dir) throws Exception {
		Project saved = new Project(dir);
		saved.setName("Site A");
		saved.setSerial("SER123");
		assertTrue(saved.launch());
		// The descriptor's file name comes from ProjectFormat.MYP, so the test follows whatever
		// name that format reports.
		Path file = dir.resolve(ProjectFormat.MYP.getFileName());
		byte[] before = Files.readAllBytes(file);

		Project opened = Project.open(dir, true);
		assertEquals("Site A", opened.getName());
		assertEquals("SER123", opened.getSerial());
		assertEquals(file.toFile(), opened.getFile());
		assertArrayEquals(before, Files.readAllBytes(file));
	}
}
