package unnamed;

import java.nio.ByteBuffer;

/**
 * A mutable point read from a binary point buffer: x, y, z as big-endian floats followed by a packed
 * ARGB colour int (16 bytes a point). Iterators reuse one instance for every point they read.
 */
public class ColoredPoint extends BasePoint {
	/** Bytes one point takes in a buffer. */
	public static final int BYTES = 16;

	public ColoredPoint() {
		super();
	}

	public ColoredPoint(float x, float y, float z, int color) {
		super();
		set(x, y, z, color);
	}

	public void set(float x, float y, float z, int color) {
		p.set(x, y, z);
		this.color = color;
		// Alpha is the colour's top byte scaled to 0..1; 0x80 gives about 0.502.
		this.alpha = ((color >>> 24) & 0xFF) / 255f;
	}

	/** Reads the point at a byte offset of a buffer into target. */
	public static void readTo(byte[] data, int offset, ColoredPoint target) {
		// ByteBuffer reads big-endian by default; the wrap spans exactly one 16-byte record, so an
		// offset within 16 bytes of the array's end throws.
		ByteBuffer b = ByteBuffer.wrap(data, offset, BYTES);
		// Java evaluates arguments left to right, so x, y, z and colour are read in buffer order.
		target.set(b.getFloat(), b.getFloat(), b.getFloat(), b.getInt());
	}

	/** The point at a byte offset of a buffer, as a new position with its colour. */
	public static geom.MutablePoint4 readEntry(byte[] data, int offset) {
		ByteBuffer b = ByteBuffer.wrap(data, offset, BYTES);
		return new geom.MutablePoint4(b.getFloat(), b.getFloat(), b.getFloat(), b.getInt());
	}

	/** Writes the point at a byte offset of a buffer. */
	public void writeTo(byte[] data, int offset) {
		// Coordinates are narrowed to float to fit the 4-byte fields.
		ByteBuffer.wrap(data, offset, BYTES).putFloat((float) p.x).putFloat((float) p.y).putFloat((float) p.z)
				.putInt(color);
	}
}
