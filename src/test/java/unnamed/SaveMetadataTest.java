/*
 * Builds a metadata header in a 128-byte big-endian buffer and checks that SaveMetadata reads its
 * count and flags. A wrong id or magic must be refused with IOException, and non-zero padding with
 * IllegalStateException. SaveChunk must split a buffer into a one-byte kind and the rest as
 * payload.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class SaveMetadataTest {

    /**
     * Field order written: id, magic, two ints, three longs, count 7, flags 3, two ints, two
     * shorts, the padding int and a final int; flip makes the buffer readable from its start.
     */
    private static ByteBuffer header(int id, byte[] magic, int padding) {
        ByteBuffer b = ByteBuffer.allocate(128);
        b.putInt(id).put(magic).putInt(2).putInt(5);
        b.putLong(1_000L).putLong(0L).putLong(2_000L);
        b.putInt(7).putInt(3).putInt(4).putShort((short) 1);
        b.putShort((short) 0).putInt(padding).putInt(0);
        b.flip();
        return b;
    }

    @Test
    void readsTheHeaderFields() throws IOException {
        SaveMetadata m = new SaveMetadata(header(76, SaveMetadata.expectedMagic, 0));
        assertEquals(7, m.count);
        assertEquals(3, m.flags);
    }

    @Test
    void refusesAnotherHeaderIdOrMagicOrPadding() {
        assertThrows(IOException.class, () -> new SaveMetadata(header(75, SaveMetadata.expectedMagic, 0)));
        assertThrows(IOException.class, () -> new SaveMetadata(header(76, new byte[16], 0)));
        assertThrows(IllegalStateException.class, () -> new SaveMetadata(header(76, SaveMetadata.expectedMagic, 9)));
    }

    @Test
    void chunkTakesItsKindAndPayload() {
        ByteBuffer b = ByteBuffer.wrap(new byte[] {9, 1, 2, 3, 4});
        // The first byte 9 becomes the kind, and the remaining four bytes become the payload.
        SaveChunk chunk = new SaveChunk(b, (short) 7);
        assertEquals(9, chunk.getKind());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, chunk.getPayload());
        // A four-byte buffer with argument 2 is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new SaveChunk(ByteBuffer.allocate(4), (short) 2));
    }
}
