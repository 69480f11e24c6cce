package unnamed;

/** A channel of a packed ARGB colour, with its bit offset. */
public enum ColorChannel {
	BLUE(0), GREEN(8), RED(16), ALPHA(24);

	private final int shift;

	ColorChannel(int shift) {
		this.shift = shift;
	}

	public int getShift() {
		return shift;
	}

	/** The 0..255 value of this channel in a packed ARGB colour. */
	public int get(int argb) {
		// The unsigned shift keeps ALPHA from sign-extending, so 0x80FF0000 gives 128.
		return (argb >>> shift) & 0xFF;
	}

	/** The packed colour with this channel set to value (clamped to 0..255). */
	public int set(int argb, int value) {
		int v = Math.max(0, Math.min(255, value));
		return (argb & ~(0xFF << shift)) | (v << shift);
	}
}
