package unnamed;

/** Packed ARGB colours of the point records: one channel read or set, the colour packed from its parts. */
public final class ColorUtils {

	private ColorUtils() {
	}

	public static int getChannel(int argb, ColorChannel channel) {
		return channel.get(argb);
	}

	public static int setChannel(int argb, ColorChannel channel, int value) {
		return channel.set(argb, value);
	}

	/** The colour of red, green, blue and alpha values 0..255. */
	public static int packColor(int red, int green, int blue, int alpha) {
		// Starts from zero, so every bit not written by a channel below stays 0.
		int argb = 0;
		argb = ColorChannel.RED.set(argb, red);
		argb = ColorChannel.GREEN.set(argb, green);
		argb = ColorChannel.BLUE.set(argb, blue);
		return ColorChannel.ALPHA.set(argb, alpha);
	}

	/** The colour of red, green, blue and alpha bytes (read unsigned). */
	public static int packBytes(byte red, byte green, byte blue, byte alpha) {
		// Masking turns Java's signed bytes into 0..255: a byte of -1 gives 255, not -1.
		return packColor(red & 0xFF, green & 0xFF, blue & 0xFF, alpha & 0xFF);
	}

	/** The colour with the channel raised halfway to full (a green with blue reads apart from red and blue). */
	public static java.awt.Color deriveColor(java.awt.Color base, ColorChannel channel) {
		int argb = base.getRGB();
		// Halfway to 255, rounded down: a channel of 100 becomes 177, and 255 stays 255.
		int raised = (channel.get(argb) + 255) / 2;
		// true keeps the alpha of the packed int instead of forcing the colour opaque.
		return new java.awt.Color(channel.set(argb, raised), true);
	}
}
