/*
 * Places a .cand file and a text file two folders deep and checks that findMatches returns only
 * the .cand file, as a Candidate. It then titles the candidate and adds its images one at a time.
 * That shows hasRequiredImages needs both a primary and a secondary image, named after the title
 * and in either jpg or png.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileToolsTest {

    @TempDir
    Path folder;

    @Test
    void findsScansInSubfoldersAndTellsWhichHaveBothImages() throws IOException {
        Path sub = Files.createDirectories(folder.resolve("site/day1"));
        // The file lies two levels down, so the search must descend into subfolders.
        Path scan = Files.createFile(sub.resolve("scan1.cand"));
        Files.createFile(sub.resolve("notes.txt"));

        List<Candidate> found = FileTools.findMatches(folder.toFile());
        assertEquals(1, found.size());
        Candidate candidate = found.get(0);
        assertEquals(scan, candidate.getPath());

        // The images below are named after this title: scan1_primary.jpg and scan1_secondary.png.
        candidate.getImageInfo().setTitle("scan1");
        Files.createFile(sub.resolve("scan1_primary.jpg"));
        assertFalse(FileTools.hasRequiredImages(candidate), "the secondary image is missing");
        Files.createFile(sub.resolve("scan1_secondary.png"));
        assertTrue(FileTools.hasRequiredImages(candidate));
    }
}
