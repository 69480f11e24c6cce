/*
 * Parses a metadata record from a ByteBuffer and moves its position forward. The record holds an
 * int id that must be 76, a byte sequence that must equal expectedMagic, major and minor versions,
 * three dates, a count, flags, a chunk type and kind, and then 10 padding bytes that must be zero.
 * Error texts come from the messages array, which the static block fills by decoding
 * length-prefixed parts. matches lets a filter test the major version.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

class SaveMetadata {
    private static final int HEADER_ID = 76;
    static final byte[] expectedMagic = BinaryUtil.lookup(136193, (short) 0, (short) 0, -4611686018427387834L);


    private Date createdAt;
    private Date updatedAt;
    private Date expiresAt;
    int count;
    int flags;
    private int major;
    private int minor;
    private ChunkType type;
    private short kind;

    /**
     * A wrong id or magic throws IOException, but non-zero padding throws IllegalStateException,
     * so a caller that catches only IOException will not catch that case.
     */
    SaveMetadata(ByteBuffer buffer) throws IOException {
        int headerId = buffer.getInt();
        if (headerId != 76) {
            throw new IOException(messages[0]);
        }

        byte[] bitPackBytes = BinaryUtil.readBytes(buffer);
        if (!Arrays.equals(bitPackBytes, expectedMagic)) {
            String magic = BinaryUtil.describe(bitPackBytes);
            String expected = BinaryUtil.describe(expectedMagic);
            throw new IOException(messages[1] + magic + messages[2] + expected);
        }

        this.major = buffer.getInt();
        this.minor = buffer.getInt();
        // The stream holds created, expires and updated in that order, which differs from the
        // field order above.
        this.createdAt = BinaryUtil.readDate(buffer);
        this.expiresAt = BinaryUtil.readDate(buffer);
        this.updatedAt = BinaryUtil.readDate(buffer);
        this.count = buffer.getInt();
        this.flags = buffer.getInt();
        this.type = ChunkType.fromValue(buffer.getInt());
        this.kind = buffer.getShort();
        short padding1 = buffer.getShort();
        int padding2 = buffer.getInt();
        int padding3 = buffer.getInt();

        if (padding1 != 0 || padding2 != 0 || padding3 != 0) {
            throw new IllegalStateException(messages[3]);
        }
    }


    public boolean matches(Filter2 filter) {
        return filter.accepts(this.major);
    }

    /**
     * Static initializers run in textual order, so this field must come before the static block;
     * declared after it, messages would still be null when decodeInto writes to it.
     */
    private static final String[] messages = new String[4];

    static {
        int index = decodeInto("", 17, 92, 0);
        // The second call starts at the index the first one returned, so its parts follow the
        // first call's in messages, and each group is decoded with its own seed.
        decodeInto("", 12, 66, index);
    }

    // Splits an encoded blob into parts, each preceded by its length except the first, and decodes them into messages.
    private static int decodeInto(String blob, int firstLength, int seed, int index) {
        int length = blob.length();
        int partLength = firstLength;
        int position = -1;
        while (length > 0) {
            position++;
            messages[index++] = decode(blob.substring(position, position + partLength), seed);
            position += partLength;
            if (position >= length) {
                return index;
            }
            partLength = blob.charAt(position);
        }
        return index;
    }

    // String constants are stored XOR-encoded.
    private static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 92;
                    break;
                case 4:
                    key = 117;
                    break;
                case 5:
                    key = 57;
                    break;
                default:
                    key = 29;
                    break;
            }
            // The mask is seed ^ key, so the same blob decodes differently under each seed.
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
