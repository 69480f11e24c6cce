package unnamed;

import java.nio.ByteBuffer;

/**
 * An optional block of a binary link header: its size (which counts the size field) and its bytes, kept as read.
 */
public class ExtraBlock {
    private final BinaryReader reader;
    private final byte[] data;

    public ExtraBlock(BinaryReader reader, ByteBuffer buffer) {
        this.reader = reader;
        int size = buffer.getInt();
        // Size 12 with 20 bytes left gives 8 data bytes; a size below 4 gives 0, and a size past
        // the end is cut to what remains.
        int length = Math.max(0, Math.min(size - Integer.BYTES, buffer.remaining()));
        this.data = new byte[length];
        buffer.get(data);
    }

    public BinaryReader getReader() {
        return reader;
    }

    public byte[] getData() {
        // This returns a copy, so callers cannot change the stored bytes.
        return data.clone();
    }
}
