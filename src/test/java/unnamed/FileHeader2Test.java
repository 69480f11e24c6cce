/*
 * Writes small binary link headers by hand and reads them back through BinaryReader. One header is
 * a well-formed extended header whose folder and file name strings resolve to a path. The other is
 * inconsistent and must be refused. The third test uses BinaryReader as a backup archive instead:
 * it sets a root, a property and a source, writes a zip, and reads the same values back from a new
 * reader.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job: decode a binary link header (FileHeader2, read by BinaryReader) to get the target path; and the backup archive. */
class FileHeader2Test {

    @TempDir
    Path dir;

    /**
     * Strings are ISO-8859-1 bytes ended by one zero byte, so "site.e57" takes nine bytes.
     */
    private static void putString(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
        out.write(0);
    }

    /**
     * Each value becomes four little-endian bytes: ints(1, 32) gives 01 00 00 00 20 00 00 00.
     */
    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    @Test
    void extendedHeaderResolvesDirectoryAndFileName() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // version, length (< 36), flags = extended, crc, utf16 length, unpacked size, timestamp
        out.writeBytes(ints(1, 32, 2, 0, 0, 0, 0));
        // optional fields: start, flags, remaining fields (<= 20), reserved, mode
        out.writeBytes(ints(0, 0, 4, 0, 0));
        // Folder first, then file name; resolvePath joins them into /data/scans/site.e57.
        putString(out, "/data/scans");
        putString(out, "site.e57");
        Path link = dir.resolve("site.lnk");
        Files.write(link, out.toByteArray());

        FileHeader2 header = BinaryReader.fromFile(link.toFile()).readHeader();
        assertEquals(Paths.get("/data/scans/site.e57"), header.resolvePath());
    }

    @Test
    void plainHeaderWithoutFieldsIsRefused() throws Exception {
        // not compressed, yet a crc is given: the header is inconsistent
        Path link = dir.resolve("bad.lnk");
        // Seven ints, 28 bytes, with the flags field 0 and the crc field 7.
        Files.write(link, ints(1, 32, 0, 7, 0, 0, 0));
        BinaryReader reader = BinaryReader.fromFile(link.toFile());
        // The failure comes from readHeader, not from fromFile, so opening the bad file still
        // succeeds.
        assertThrows(IllegalStateException.class, reader::readHeader);
    }

    @Test
    void backupArchiveKeepsTheSourceAndItsProperties() throws Exception {
        Path project = Files.createDirectories(dir.resolve("project"));
        Path workspace = Files.writeString(project.resolve("work.prj"), "workspace");
        Path target = dir.resolve("out/backup.zip");

        // fromPath gives null while no archive exists at the target.
        assertNull(BinaryReader.fromPath(target), "no backup yet");
        BinaryReader backup = BinaryReader.fromFile(workspace.toFile());
        backup.setRoot(project);
        backup.setProperty("descriptor", "project.myp");
        backup.addSource(workspace);
        // The out folder did not exist before this call, so writeTo makes it along with the zip.
        assertEquals(true, backup.writeTo(target));

        BinaryReader read = BinaryReader.fromPath(target);
        // The source comes back as an absolute path string, and getTarget as the path the archive
        // was read from.
        assertEquals(workspace.toAbsolutePath().toString(), read.getSource());
        assertEquals("project.myp", read.getProperty("descriptor"));
        assertEquals(target, read.getTarget());
    }
}
