/*
 * Parses one chunk from a ByteBuffer: the constructor reads a one-byte kind, then a payload of
 * size minus 3 bytes, and getSize adds the 3 back to return the caller's original size.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.file.Path;

class SaveChunk  {
    private int kind;
    private final byte[] payload;

    /**
     * The size counts 3 bytes beyond the payload, so a size of 10 reads the kind byte plus 7
     * payload bytes; sizes below 3 are rejected before anything is read, and a buffer with too few
     * bytes left throws BufferUnderflowException.
     */
    public SaveChunk(ByteBuffer buffer, short size) {
        if (size < 3) {
            throw new IllegalStateException(errorMessage);
        } else {
            this.kind = buffer.get() & 255;
            this.payload = new byte[size - 3];
            buffer.get(this.getPayload());
        }
    }

    // Does nothing.
    public static void load(ByteBuffer buffer, Path path) {
    }

    /**
     * Returns the stored array itself, so writes through it change the chunk.
     */
    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * The kind is stored unsigned, so a stored 200 comes back as -56.
     */
    public byte getKind() {
        return (byte) this.kind;
    }

    public short getSize() {
        return (short) (this.payload.length + 3);
    }

    private static final String errorMessage = decode("");

    // String constants are stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 14;
                    break;
                case 4:
                    key = 60;
                    break;
                case 5:
                    key = 94;
                    break;
                default:
                    key = 94;
                    break;
            }
            // Each char is XORed with 46 ^ key, with key picked by i % 7; running the result
            // through again restores the input.
            chars[i] = (char) (chars[i] ^ (46 ^ key));
        }
        return new String(chars).intern();
    }
}
