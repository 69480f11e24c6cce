package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A file read whole into a little-endian buffer, and the backup archive the start writes of a project file:
 * a zip of the source files (named relative to a root folder) with a properties entry that records where
 * they came from. Also reads the strings of binary link headers ({@link FileHeader2}).
 */
public class BinaryReader {
    /** The entry of a backup archive that holds its properties. */
    public static final String PROPERTIES_ENTRY = "backup.properties";
    /**
     * The property that records the absolute path of the first source.
     */
    private static final String SOURCE_KEY = "source";

    private final Path file;
    private final ByteBuffer buffer;
    private final Properties properties = new Properties();
    private final List<Path> sources = new ArrayList<>();
    private Path root;

    protected BinaryReader(Path file, byte[] data) {
        this.file = file;
        this.buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // By default, entry names are made relative to the folder that holds the file.
        this.root = file.toAbsolutePath().getParent();
    }

    /** Reads a file; a file that does not exist yet reads as empty. */
    public static BinaryReader fromFile(File file) throws IOException {
        Path path = file.toPath();
        // A missing file gives an empty buffer instead of an error; an existing file that cannot
        // be read still throws.
        return new BinaryReader(path, Files.exists(path) ? Files.readAllBytes(path) : new byte[0]);
    }

    /** Reads a backup archive written before; none when there is no file at the path. */
    public static BinaryReader fromPath(Path path) throws IOException {
        if (path == null || !Files.isRegularFile(path)) {
            return null;
        }
        // The whole archive is also kept as raw bytes in the buffer.
        BinaryReader reader = new BinaryReader(path, Files.readAllBytes(path));
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(path))) {
            // Every entry is passed over, but only the properties entry is loaded. load stops at
            // the end of that entry. If the entry appears twice, the later values overwrite the
            // earlier ones.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (PROPERTIES_ENTRY.equals(entry.getName())) {
                    reader.properties.load(zip);
                }
            }
        }
        return reader;
    }

    /** The content of the file, positioned at its start. */
    public ByteBuffer getBuffer() {
        // A duplicate gives each caller its own position. The order is set again because a
        // duplicate ByteBuffer is big-endian.
        return buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Reads the file as a binary link header. */
    public FileHeader2 readHeader() {
        return new FileHeader2(this, getBuffer());
    }

    public void setRoot(Path root) {
        this.root = root;
    }

    public void setProperty(String key, String value) {
        // Null keys or values are ignored, since Properties throws on them.
        if (key != null && value != null) {
            properties.setProperty(key, value);
        }
    }

    public String getProperty(String key) {
        return key == null ? null : properties.getProperty(key);
    }

    /** Adds a file to the archive. */
    public void addSource(Path source) {
        sources.add(source);
    }

    /** For an archive read back: the file that was backed up in it. */
    public String getSource() {
        // Empty, not null, when the archive records no source.
        return properties.getProperty(SOURCE_KEY, "");
    }

    /** For an archive read back: where the archive stands. */
    public Path getTarget() {
        return file;
    }

    /**
     * Writes the archive: each source under its name relative to the root, then the properties.
     * @return false when a source cannot be read
     */
    public boolean writeTo(Path target) throws IOException {
        // All sources are checked before the target is opened, so a missing source leaves an
        // existing archive at the target untouched.
        for (Path source : sources) {
            if (!Files.isRegularFile(source)) {
                Log.logger.error("cannot back up " + source + ": no such file");
                return false;
            }
        }
        if (!sources.isEmpty()) {
            // Only the first source is recorded.
            properties.setProperty(SOURCE_KEY, sources.get(0).toAbsolutePath().toString());
        }
        Path parent = target.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // Opening the target truncates any existing file.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(target))) {
            for (Path source : sources) {
                zip.putNextEntry(new ZipEntry(entryName(source)));
                Files.copy(source, zip);
                zip.closeEntry();
            }
            // The properties go last, so they include the source key set above.
            zip.putNextEntry(new ZipEntry(PROPERTIES_ENTRY));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            properties.store(bytes, null);
            zip.write(bytes.toByteArray());
            zip.closeEntry();
        }
        return true;
    }

    private String entryName(Path source) {
        Path abs = source.toAbsolutePath().normalize();
        // Sources under the root keep their folder path; others get their bare file name. Names
        // must still differ, because ZipOutputStream rejects a duplicate entry name.
        if (root != null && abs.startsWith(root.toAbsolutePath().normalize())) {
            return Checks.toEntryName(root.toAbsolutePath().normalize().relativize(abs));
        }
        return abs.getFileName().toString();
    }

    /** Reads a zero-terminated string: single-byte characters, or UTF-16LE when {@code unicode}. */
    public static String readString(ByteBuffer buffer, boolean unicode) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (unicode) {
            // Reads whole 16-bit units; a single trailing byte is left unread.
            while (buffer.remaining() >= 2) {
                byte lo = buffer.get();
                byte hi = buffer.get();
                // Only a zero unit ends the string; a zero byte inside a character does not.
                if (lo == 0 && hi == 0) {
                    break;
                }
                bytes.write(lo);
                bytes.write(hi);
            }
            return bytes.toString(StandardCharsets.UTF_16LE);
        }
        // The terminator is consumed but not returned. Without a terminator, the string runs to
        // the end of the buffer.
        while (buffer.hasRemaining()) {
            byte b = buffer.get();
            if (b == 0) {
                break;
            }
            bytes.write(b);
        }
        // ISO-8859-1 maps each byte to one character, so no byte is lost or replaced.
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }
}
