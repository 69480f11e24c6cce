/*
 * Copies one file with ProjectExporter.copyIntoDirectory, once under a relative subfolder and once
 * straight into the output folder. Each call returns a path relative to that folder and produces a
 * copy with the same content; a missing source returns null.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A linked file is copied into the export folder, under its relative folder if it has one. */
class ProjectExporterTest {

    @TempDir
    Path dir;

    @Test
    void linkedFilesAreCopiedIntoTheOutputFolder() throws Exception {
        Path linked = Files.writeString(dir.resolve("plan.pdf"), "plan");
        Path out = dir.resolve("out");

        // Neither out nor out/docs exists beforehand, so this call has to create them.
        assertEquals(Paths.get("docs", "plan.pdf"), ProjectExporter.copyIntoDirectory(linked, out, Paths.get("docs")));
        assertEquals("plan", Files.readString(out.resolve("docs").resolve("plan.pdf")));
        assertEquals(Paths.get("plan.pdf"), ProjectExporter.copyIntoDirectory(linked, out, null));
        assertEquals("plan", Files.readString(out.resolve("plan.pdf")));

        // A source that does not exist gives null rather than an exception.
        assertNull(ProjectExporter.copyIntoDirectory(dir.resolve("gone.pdf"), out, null));
    }
}
