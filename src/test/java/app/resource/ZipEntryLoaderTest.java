package app.resource;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipEntryLoaderTest {

	@TempDir
	Path folder;

	@Test
	void openingAnEntryTheArchiveLacksFailsAsAMissingFile() throws IOException {
		Path zip = folder.resolve("pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("img/tile.png"));
			out.write(new byte[] { 1, 2, 3 });
			out.closeEntry();
		}
		Resource missing = new ZipEntryLoader(zip).load(ImageFactory.INSTANCE, Paths.get("img/other.png"));

		assertThrows(FileNotFoundException.class, () -> missing.getContent().openStream());
	}
}
