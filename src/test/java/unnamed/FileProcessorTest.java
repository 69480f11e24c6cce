package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: a shared document file is read into the document through a work copy, with a modal progress dialog. (A readable
 * file stops on the scene loader's hidden string table here, so only the error paths run.)
 */
class FileProcessorTest {

	private static DocumentData process(Path folder) throws Exception {
		Document3 document = new Document3(new AppContext3());
		new ElementBuilder(document);
		AtomicReference<DocumentData> result = new AtomicReference<>();
		// The processing shows a modal progress dialog, so it runs on the Swing event thread.
		SwingUtilities.invokeAndWait(() -> result.set(FileProcessor.processFileDetailed(null, document,
				SystemInfo.getInstance(), "plan", folder, "plan", "", "", null, false, null)));
		return result.get();
	}

	@Test
	void aMissingOrUnreadableFileIsReportedAsAnError(@TempDir Path folder) throws Exception {
		// The file name the default exporter gives "plan", where the processor looks for it.
		Path file = folder.resolve(ReportExporter.DEFAULT.toFileName("plan", false));
		DocumentData missing = process(folder);
		// A missing file is status NONE, with an error that ends in the path it looked for.
		assertEquals(ModelListener2.NONE, missing.getStatus());
		assertTrue(missing.getErrors().get(0).endsWith(file.toString()), String.valueOf(missing.getErrors()));

		Files.writeString(file, "no scene");
		DocumentData unreadable = process(folder);
		assertEquals(ModelListener2.ERROR, unreadable.getStatus());
		// Unreadable content is ERROR, with two errors reported.
		assertEquals(2, unreadable.getErrors().size(), String.valueOf(unreadable.getErrors()));
		// The file is read through a work copy, so the original stays untouched.
		assertEquals("no scene", Files.readString(file));
	}
}
