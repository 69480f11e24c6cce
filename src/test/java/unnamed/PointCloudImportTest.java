/*
 * Round-trips a PointCloudImport through writeData and readData in memory. Then it hands
 * importFile a points file and a plain text file written to a temp folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The point-cloud import's state in the project file: transform, opacity, its clip shape and the linked source file. */
class PointCloudImportTest {

	private static byte[] written(PointCloudImport cloud) {
		// The bytes are kept in memory, so they can be read back and also compared with a second
		// write.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		cloud.writeData(new Exporter2().setOutput(new DataOutputStream(bytes)));
		return bytes.toByteArray();
	}

	@Test
	void importStateIsWrittenToAndReadFromTheProject() throws Exception {
		SphereObject clip = new SphereObject(null, null);
		PointCloudImport cloud = new PointCloudImport(null, clip);
		cloud.setAlpha(0.75f, false);
		byte[] project = written(cloud);

		PointCloudImport read = new PointCloudImport();
		assertTrue(read.readData(new DataInputStream(new ByteArrayInputStream(project)), "", ""));
		assertEquals(0.75f, read.getAlpha());
		// Writing the read object must give identical bytes, so every field that is written has to
		// be read back.
		assertArrayEquals(project, written(read));
	}

	@Test
	void aPointFileGoesOnToTheImportSettingsAndAnotherFileIsRefused(@TempDir Path folder) throws Exception {
		// An App is constructed before any import; the test keeps no reference to it.
		new App();
		PointCloudImport cloud = new PointCloudImport(null, new SphereObject(null, null));
		// A first line with the count 4, then four points of seven numbers each.
		Path points = Files.writeString(folder.resolve("cloud.pts"), "4\n1 2 3 0 10 20 30\n2 2 3 0 10 20 30\n1 3 3 0 10 20 30\n1 2 4 0 10 20 30\n");
		Path text = Files.writeString(folder.resolve("cloud.txt"), "1 2 3\n");

		// The text file does not pass the format check, so importFile returns false.
		assertFalse(cloud.importFile(text, null, false));
		// past the format check the import shows its settings, whose title is a hidden string
		assertThrows(NullPointerException.class, () -> cloud.importFile(points, null, false));
	}
}
