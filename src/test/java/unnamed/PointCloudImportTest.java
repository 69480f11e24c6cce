package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/** The point-cloud import's state in the project file: transform, opacity, its clip shape and the linked source file. */
class PointCloudImportTest {

	private static byte[] written(PointCloudImport cloud) {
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
		assertArrayEquals(project, written(read));
	}
}
