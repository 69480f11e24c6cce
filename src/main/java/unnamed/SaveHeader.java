/*
 * Holds the fixed 48-byte save header, all in FileFormat.byteOrder: an 8-character tag, then
 * version and header size as ints, then index offset, data offset, data size and block size as
 * longs at offsets 16, 24, 32 and 40. The constructor reads each field by its absolute offset, and
 * toBytes writes the same layout in sequence.
 */
package unnamed;

import java.nio.ByteBuffer;

class SaveHeader {
    private static final int HEADER_SIZE = 48;
    String tag;
    int version;
    int headerSize;
    long indexOffset;
    long dataOffset;
    long dataSize;
    int blockSize;
    /**
     * Taken from SaveFileIo's assertion status, so the block size check below runs only when
     * assertions are enabled for that class.
     */
    static final boolean assertionsDisabled = !SaveFileIo.class.desiredAssertionStatus();

    SaveHeader(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(FileFormat.byteOrder);
        StringBuilder tagBuilder = new StringBuilder(8);

        for (int i = 0; i < 8; ++i) {
            byte charByte = data[i];
            tagBuilder.append((char) charByte);
        }

        this.tag = tagBuilder.toString();
        this.version = buffer.getInt(8);
        this.headerSize = buffer.getInt(12);
        this.indexOffset = buffer.getLong(16);
        this.dataOffset = buffer.getLong(24);
        this.dataSize = buffer.getLong(32);
        long rawBlockSize = buffer.getLong(40);

        // When the check is skipped, the cast keeps only the low 32 bits, so 4294968320 becomes
        // 1024.
        if (assertionsDisabled || rawBlockSize < 2147483647L) {
            this.blockSize = (int) rawBlockSize;
        } else {
            throw new AssertionError(assertionMessage);
        }
    }

    public byte[] toBytes() {
        byte[] headerBytes = new byte[HEADER_SIZE];
        ByteBuffer buffer = ByteBuffer.wrap(headerBytes);
        buffer.order(FileFormat.byteOrder);
        // Later fields land at their offsets only if the tag encodes to exactly 8 bytes in the
        // default charset; more than 48 bytes in total throws BufferOverflowException.
        buffer.put(this.tag.getBytes());
        buffer.putInt(this.version);
        buffer.putInt(this.headerSize);
        buffer.putLong(this.indexOffset);
        buffer.putLong(this.dataOffset);
        buffer.putLong(this.dataSize);
        buffer.putLong(this.blockSize);
        return headerBytes;
    }

    private static final String assertionMessage = decode("");

    // String constants are stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 76;
                    break;
                case 4:
                    key = 70;
                    break;
                case 5:
                    key = 62;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (58 ^ key));
        }
        return new String(chars).intern();
    }
}
