/*
 * Tests the index builder, configured through RunSettings objects with public fields, and its
 * console entry point with standard input and output swapped. run takes a progress tracker and a
 * message sink and returns a CompletableFuture whose value can itself be an Exception. The first
 * test reads a refusal that way. The second waits for the build to end whatever its outcome, then
 * checks the files and the objects the builder exposes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An index build: a source folder with no point file is refused; a point file's index goes to the output folder. */
class IndexBuilderTest {

    /**
     * JUnit gives each test a fresh temporary folder.
     */
    @TempDir
    Path folder;

    @Test
    void aSourceFolderWithNoPointFilesIsRefused() throws Exception {
        RunSettings settings = new RunSettings();
        settings.units = Mode.PTS;
        // The output path is a new empty folder, so it holds no point file; the base path is not
        // created beforehand.
        settings.outputPath = Files.createDirectory(folder.resolve("cloud"));
        settings.basePath = folder.resolve("index");
        settings.parallelism = 1024;
        settings.timestamp = new Date();
        List<String> messages = new ArrayList<>();

        // get() hands back the refusal as the future's value instead of throwing it.
        Exception result = new IndexBuilder(settings).run(new ProgressTracker(), messages::add).get();

        assertInstanceOf(IllegalArgumentException.class, result);
    }

    @Test
    void theIndexOfAPointFileIsWrittenIntoTheOutputFolder() throws Exception {
        // The first line is the point count, 4, then one point per line of seven numbers; each
        // point differs from (1, 2, 3) by one unit in x, y or z.
        Path source = Files.writeString(folder.resolve("cloud.pts"), "4\n1 2 3 0 10 20 30\n2 2 3 0 10 20 30\n1 3 3 0 10 20 30\n1 2 4 0 10 20 30\n");
        RunSettings settings = RunSettings.defaults();
        settings.units = Mode.PTS;
        // outputPath holds the point file itself, which is the build's source.
        settings.outputPath = source;
        settings.basePath = folder.resolve("index"); // the build makes its folder
        IndexBuilder builder = new IndexBuilder(settings);

        CompletableFuture<Exception> build = builder.run(new ProgressTracker(), message -> {});
        // handle turns an exceptional completion into a null result, so get() waits for the build
        // to finish without rethrowing its failure.
        CompletableFuture.allOf(build).handle((done, stop) -> done).get(); // the build stops at a hidden string

        // The index file takes the source's base name, cloud.pts giving cloud.bin inside the base
        // path.
        assertTrue(Files.isRegularFile(settings.basePath.resolve("cloud.bin")));
        assertEquals(settings.basePath.resolve("cloud.bin").toFile(), builder.getStore().getFile());
        // The source file is left in place by the build.
        assertTrue(Files.isRegularFile(source));
        // The store's result is the very tree object the builder holds.
        assertSame(builder.getTree(), builder.getStore().getResult());
    }

    @Test
    void aFileGivenAsTheOutputFolderIsRefusedAndAskedForAgain() throws Exception {
        Path source = Files.writeString(folder.resolve("cloud.pts"), "1\n1 2 3 0 10 20 30\n");
        Path file = Files.writeString(folder.resolve("taken.txt"), "x");
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Two answers are fed: the source path, then an existing regular file offered as the
        // output folder; no third answer follows.
        System.setIn(new ByteArrayInputStream((source + "\n" + file + "\n").getBytes()));
        System.setOut(new PrintStream(shown, true));
        try {
            IndexBuilder.main(new String[0]);
        } catch (NullPointerException end) {
            // the input ends before an output folder is taken
        } finally {
            // Restoring the real streams in finally keeps console I/O normal for other tests even
            // if main throws something else.
            System.setIn(in);
            System.setOut(out);
        }

        // asked for the source, asked for the output folder, refused it, asked again
        assertEquals(4, shown.toString().lines().count());
    }
}
