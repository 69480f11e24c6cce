package unnamed;

import java.math.BigInteger;
import java.util.function.Supplier;

/**
 * Values packed with a bit width that is not a whole number of bytes (E57 integer fields): words are read from a
 * buffer, least significant bit first, and cut into values of the bit width, which are then scaled and shifted.
 * The bits that a buffer's last word leaves over are carried into the decoder of the next buffer.
 */
class Decoder extends Channel {
    /** Bits read but not yet used, left for the next buffer's decoder. */
    int remainingBits;

    private BigInteger bits;
    private final int bitWidth;
    private final BigInteger mask;

    /**
     * @param bitWidth bits per value
     * @param words gives the next word of the buffer (unsigned)
     * @param count how many values there are
     * @param wordBits bits per word
     * @param previous the decoder of the previous buffer, whose leftover bits come first; none for the first buffer
     * @param shift added to each value after scaling
     * @param scale each value is multiplied by it
     */
    Decoder(int bitWidth, Supplier<Number> words, int count, int wordBits, Decoder previous, double shift, double scale) {
        super(null, count);
        this.bitWidth = bitWidth;
        // Low bitWidth bits set; for example, a width of 12 gives 4095.
        this.mask = BigInteger.ONE.shiftLeft(bitWidth).subtract(BigInteger.ONE);
        // The bits left over from the previous buffer's last word, and their count, come before
        // this buffer's words.
        this.bits = previous == null ? BigInteger.ZERO : previous.bits;
        this.remainingBits = previous == null ? 0 : previous.remainingBits;
        this.words = words;
        this.wordBits = wordBits;
        this.shift = shift;
        this.scale = scale;
    }

    private final Supplier<Number> words;
    private final int wordBits;
    private final double shift;
    private final double scale;
    @Override
    Number next() {
        // More than count values cannot be read.
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        // Read whole words until one value's worth of bits is held. BigInteger keeps any number of
        // pending bits without overflow.
        while (remainingBits < bitWidth) {
            BigInteger word = new BigInteger(words.get().toString());
            // A word read as signed gets 2^wordBits added; for example, the byte -1 with 8-bit
            // words becomes 255.
            if (word.signum() < 0) {
                word = word.add(BigInteger.ONE.shiftLeft(wordBits));
            }
            // Each new word goes above the bits already held. For example, with 4 bits held, an
            // 8-bit word fills bits 4 to 11.
            bits = bits.or(word.shiftLeft(remainingBits));
            remainingBits += wordBits;
        }
        // The lowest bitWidth bits are the next value; what is left moves down for the next call.
        long raw = bits.and(mask).longValue();
        bits = bits.shiftRight(bitWidth);
        remainingBits -= bitWidth;
        read++;
        // For example, raw 100 with scale 0.01 and shift 5 gives 6.0.
        return raw * scale + shift;
    }
}
