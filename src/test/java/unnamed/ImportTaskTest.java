package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A point file's conversion: one that fails is told to the user through the context's notifier. */
class ImportTaskTest {

    @TempDir
    Path folder;

    @Test
    void aFailedConversionIsToldThroughTheNotifier() throws Exception {
        AppContext3 context = new AppContext3();
        ParserSettings2 task = (ParserSettings2) BlinkingMenuButton.getInstance().make("import", 0);
        // It carries the .pts ending, so the conversion fails only because it is a folder.
        Path source = Files.createDirectory(folder.resolve("no points.pts")); // a folder with no point file

        assertFalse(ImportTask.convertFile(source, OutputFormat.PTS, folder.resolve("index"), folder.resolve("cloud"),
                new BoundingBox2(), null, 100, task));

        // Exactly one notice, and it is tied to the task passed to convertFile.
        List<Notice> shown = context.getNotifier().getShown();
        assertEquals(1, shown.size());
        assertSame(task, shown.get(0).getTask());
    }
}
