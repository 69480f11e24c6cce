/*
 * Tests the publish run of the shared AppSettings.instance(). The files of the current
 * ModeProvider are written into the output folder under their own names, and the run's future
 * completes with Context2.SUCCESS. It completes with Context2.EXCEPTION when a file is missing or
 * when two files share one name. Each test ends with reset because the settings object is shared.
 */
package app.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.Context2;

class AppSettingsTest {

    @TempDir
    Path folder;

    @Test
    void publishRunCompilesTheCurrentProjectsFilesIntoTheOutputFolder() throws Exception {
        Path a = Files.writeString(folder.resolve("a.txt"), "a");
        Path b = Files.writeString(folder.resolve("b.txt"), "b");
        AppSettings settings = AppSettings.instance();
        settings.setCurrent(new ModeProvider("site", List.of(a, b)));
        settings.setOutputDir(folder.resolve("out"));
        // Nothing needs cleaning up before a run, and a successful run sets this flag.
        assertFalse(settings.needsCleanup());

        assertEquals(Context2.SUCCESS, settings.publishAll(null).get());
        assertEquals("b", Files.readString(folder.resolve("out/b.txt")));
        assertTrue(settings.needsCleanup());
        // flush leaves no pending work behind the completed run.
        settings.flush();
        assertFalse(settings.hasPending());

        settings.setCurrent(new ModeProvider("broken", List.of(folder.resolve("missing.txt"))));
        // The provider names a file that was never written, and the run reports EXCEPTION.
        assertEquals(Context2.EXCEPTION, settings.publishAll(null).get());
        settings.reset();
    }

    @Test
    void publishRunFailsWhenTwoFilesOfTheProjectHaveOneName() throws Exception {
        Path a = Files.writeString(Files.createDirectories(folder.resolve("a")).resolve("plan.txt"), "a");
        Path b = Files.writeString(Files.createDirectories(folder.resolve("b")).resolve("plan.txt"), "b");
        AppSettings settings = AppSettings.instance();
        settings.setCurrent(new ModeProvider("site", List.of(a, b)));
        settings.setOutputDir(folder.resolve("out"));

        // Both files would land on out/plan.txt, and the run ends in EXCEPTION.
        assertEquals(Context2.EXCEPTION, settings.publishAll(null).get());
        settings.reset();
    }
}
