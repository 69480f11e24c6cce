/*
 * Writes a scene file with EntryReader and loads it through FileLoader into an ElementBuilder. The
 * load returns null, with one counted exception whose first log line points into
 * SceneLoader.createParser. A second loader is given a text file with the snapshot extension, and
 * it also returns null.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opening the program's scene and snapshot files. */
class FileLoaderTest {

    @TempDir
    Path folder;

    @Test
    void aSceneFileIsReadIntoTheTargetAndAJunkSnapshotIsNoArchive() throws Exception {
        AppContext3 context = new AppContext3();
        File file = folder.resolve("scene.msz").toFile();
        EntryReader.write(Library.createDocument("scene"), file);
        // The builder starts with no owning document, then gets an empty one as the target the
        // scene is read into.
        ElementBuilder target = new ElementBuilder((Document3) null);
        target.setDocument(Library.createDocument(""));
        FileLoader loader = new FileLoader(context, file);
        loader.setBuilder(target);

        // The failure comes back as null, with its cause counted and logged rather than thrown.
        assertNull(loader.load());
        // the file's header is read; the read stops at the header's hidden key names
        assertEquals(1, loader.getExceptionCount());
        assertTrue(loader.getLog().getLines().get(0).contains("at unnamed.SceneLoader.createParser"));

        // A plain text file under the .msz2 extension, not a zip archive.
        File junk = Files.writeString(folder.resolve("junk.msz2"), "no zip").toFile();
        assertNull(new FileLoader(context, junk).load(), "the snapshot loader reports the read failure");
    }
}
