/*
 * Parses one header record from a ByteBuffer and then builds a filesystem path from the strings it
 * read. It reads a fixed run of ints, then strings whose presence depends on two flag bits and on
 * the declared length. The constructor does all the reading in one fixed order and leaves the
 * buffer after the record. Partway through, it calls readOptionalFields, which fills directory and
 * alternateDirectory. resolvePath and getFallbackPath only read fields the constructor has already
 * set.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileHeader2 {
    private int version;
    private int length;
    private boolean compressed;
    private boolean extended;
    /**
     * Set only when the compressed flag is on, and read from the buffer before any of the strings.
     */
    private ExtraBlock extraBlock;
    /**
     * Assigned only when the compressed flag is set. With a length of 36 or more, its first value
     * is replaced by a second string read after the first file name.
     */
    private String fallbackPath;
    private String fileName;
    private String directory;
    private String alternateDirectory;
    final BinaryReader reader;
    /**
     * Message texts for the exceptions below, filled once by the static initializer.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '3';
        int pos = -1;
        while (pos + 1 < dataLength) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            // each character is masked with a key that cycles every seven positions
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 52;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 79;
                        break;
                    case 4:
                        key = 98;
                        break;
                    case 5:
                        key = 125;
                        break;
                    default:
                        key = 46;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (4 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }

    /**
     * Precondition: byteBuffer is positioned at the start of the record. Every read advances it,
     * so the order of the steps below is the record layout.
     */
    public FileHeader2(BinaryReader reader, ByteBuffer byteBuffer) {
        this.reader = reader;
        // Read flags and metadata
        this.version = byteBuffer.getInt();
        this.length = byteBuffer.getInt();
        int flags = byteBuffer.getInt();
        // Bit 0 sets compressed and bit 1 sets extended. For example, flags 3 sets both and flags
        // 2 sets only extended.
        this.compressed = (flags & 0x01) == 1;
        this.extended = (flags & 0x02) == 2;
        int crc32 = byteBuffer.getInt();
        int utf16Length = byteBuffer.getInt();
        int unpackedSize = byteBuffer.getInt();
        int timestamp = byteBuffer.getInt();
        // A declared length of 36 or more adds ints. With length 40 and compressed set, two more
        // ints are read; when not compressed, only reserved is read and crc32Other stays -1.
        int crc32Other = compressed && length >= 36 ? byteBuffer.getInt() : -1;
        int reserved = length >= 36 ? byteBuffer.getInt() : -1;

        // Simple inline validation checks
        if (!compressed && (crc32 + utf16Length + crc32Other > 0)) {
            throw new IllegalStateException(STRINGS[1]);
        }
        if (!extended && unpackedSize > 0) {
            throw new IllegalStateException(STRINGS[2]);
        }

        // The extra block and the first path string sit before the optional fields, so they must
        // be read first.
        if (compressed) {
            extraBlock = new ExtraBlock(reader, byteBuffer);
            fallbackPath = BinaryReader.readString(byteBuffer, false);
        }

        if (extended) {
            readOptionalFields(byteBuffer);
        }

        // The file name is always read. For length 36 or more, both strings are read again with
        // the true flag, and these later values replace the earlier ones.
        fileName = BinaryReader.readString(byteBuffer, false);
        if (compressed && length >= 36) {
            fallbackPath = BinaryReader.readString(byteBuffer, true);
        }
        if (length >= 36) {
            fileName = BinaryReader.readString(byteBuffer, true);
        }
    }

    /**
     * Uses the directory fields only when the extended flag is set and a file name exists, and
     * alternateDirectory wins over directory. For example, alternateDirectory "out" with fileName
     * "a.bin" gives the absolute, normalized form of out/a.bin.
     */
    public Path resolvePath() {
        if (extended && (alternateDirectory != null || directory != null) && this.fileName != null) {
            return Paths.get(alternateDirectory != null ? alternateDirectory : directory, fileName)
                    .toAbsolutePath().normalize();
        } else {
            return getFallbackPath();
        }
    }

    /**
     * A relative value resolves against the working directory, and normalize then drops "." and
     * ".." segments.
     */
    public Path getFallbackPath() {
        return Paths.get(fallbackPath).toAbsolutePath().normalize();
    }

    /**
     * Reads a nested block that has its own flags. The local compressed and extended shadow the
     * fields and only steer the reads inside this block.
     */
    private void readOptionalFields(ByteBuffer buffer) {
        int start = buffer.position();
        // The first int is consumed and not kept.
        buffer.getInt();
        int flags = buffer.getInt();
        boolean compressed = (flags & 0x01) == 1;
        boolean extended = (flags & 0x02) == 2;
        int remainingFields = buffer.getInt();
        int reserved = buffer.getInt();
        if (!compressed && reserved > 0) {
            throw new IllegalStateException(STRINGS[0]);
        }

        int modeValue = buffer.getInt();
        ParseMode parseMode = extended ? ParseMode.fromValue(modeValue) : ParseMode.IGNORE;
        // The two version ints are present only when remainingFields exceeds 20. A value of -1
        // marks them absent and decides whether the overriding reads below happen.
        int parentVersion = remainingFields > 20 ? buffer.getInt() : -1;
        int subVersion = remainingFields > 20 ? buffer.getInt() : -1;
        int postfix = buffer.position() - start;
        directory = BinaryReader.readString(buffer, false);
        if (compressed) {
            alternateDirectory = BinaryReader.readString(buffer, false);
        }
        // Each version that is present causes a second string read with the true flag, replacing
        // the value read above.
        if (parentVersion != -1) {
            directory = BinaryReader.readString(buffer, true);
        }
        if (subVersion != -1) {
            alternateDirectory = BinaryReader.readString(buffer, true);
        }
    }
}
