package unnamed;

/**
 * Packs a point's normal direction into the data slots of a {@link Record}: each of x, y and z, from -1..1, is
 * quantized to the given number of bits and the three are packed into one long (x in the low bits).
 */
public final class NormalCodec {
	private NormalCodec() {
	}

	/** The data of a point that carries the direction (x, y, z), normalized, with {@code bits} bits per component. */
	public static long[] directionData(float x, float y, float z, int bits) {
		double length = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
		// A zero vector is left unscaled, so each component packs to its slot's middle value.
		if (length == 0)
			length = 1;
		// bits must be at most 21 so the three slots fit in 63 bits. With 8 bits, max is 255: -1
		// packs to 0, 1 to 255, and 0 to round(127.5) = 128.
		long max = (1L << bits) - 1;
		long packed = quantize(x / length, max) | quantize(y / length, max) << bits | quantize(z / length, max) << 2 * bits;
		return new long[] { packed };
	}

	private static long quantize(double component, long max) {
		return Math.round((Math.max(-1, Math.min(1, component)) + 1) / 2 * max);
	}
}
