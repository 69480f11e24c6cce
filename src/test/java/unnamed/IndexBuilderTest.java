package unnamed;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An index build over a source folder that holds no point file stops at once with the reason. */
class IndexBuilderTest {

    @TempDir
    Path folder;

    @Test
    void aSourceFolderWithNoPointFilesIsRefused() throws Exception {
        RunSettings settings = new RunSettings();
        settings.units = Mode.PTS;
        settings.outputPath = Files.createDirectory(folder.resolve("cloud"));
        settings.basePath = folder.resolve("index");
        settings.parallelism = 1024;
        settings.timestamp = new Date();
        List<String> messages = new ArrayList<>();

        Exception result = new IndexBuilder(settings).run(new ProgressTracker(), messages::add).get();

        assertInstanceOf(IllegalArgumentException.class, result);
    }
}
