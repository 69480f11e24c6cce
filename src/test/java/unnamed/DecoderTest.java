/*
 * Feeds decoders a fixed list of 16-bit words and reads 12-bit values back. The tests check
 * least-significant-bit-first unpacking, the carrying of leftover bits from one decoder into a
 * second one, and offset and scale applied to each value.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Rule of the E57 point decoding (ElementSpec.readSamples): values packed with an odd bit width, carried across buffers. */
class DecoderTest {

    /**
     * Each call takes the next listed value; asking past the end throws NoSuchElementException.
     */
    private static java.util.function.Supplier<Number> words(Integer... values) {
        Iterator<Integer> it = List.of(values).iterator();
        return it::next;
    }

    @Test
    void unpacksTwelveBitValuesLeastSignificantBitFirst() {
        Decoder d = new Decoder(12, words(0x3ABC, 0xFF12, 0x000F), 3, 16, null, 0, 1);
        // 0x3ABC's low 12 bits give 0xABC; its top 4 bits (0x3) join the low 8 bits of 0xFF12 to
        // give 0x123, and its leftover 0xFF joins 0xF from 0x000F to give 0xFFF.
        assertEquals(0xABC, d.next().intValue());
        assertEquals(0x123, d.next().intValue());
        assertEquals(0xFFF, d.next().intValue());
        assertFalse(d.hasNext());
    }

    @Test
    void carriesLeftoverBitsIntoTheNextBuffer() {
        Decoder first = new Decoder(12, words(0x3ABC), 1, 16, null, 0, 1);
        assertEquals(0xABC, first.next().intValue());
        // Four bits are left because 16 − 12 = 4 of the single word remain unread.
        assertEquals(4, first.remainingBits);

        Decoder second = new Decoder(12, words(0xFF12, 0x000F), 2, 16, first, 0, 1);
        assertEquals(0x123, second.next().intValue());
        assertEquals(0xFFF, second.next().intValue());
    }

    @Test
    void scalesAndShiftsTheValues() {
        Decoder d = new Decoder(12, words(0x3ABC, 0xFF12, 0x000F), 1, 16, null, 10.0, 0.5);
        // 0xABC is 2748, so 2748 × 0.5 + 10 = 1384.
        assertEquals(0xABC * 0.5 + 10.0, d.next().doubleValue(), 1e-9);
    }
}
