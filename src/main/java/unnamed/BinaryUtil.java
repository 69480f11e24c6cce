package unnamed;

import java.nio.ByteBuffer;
import java.util.Date;

/** Reading of the binary save format: 16-byte identifiers, dates. */
public final class BinaryUtil {

	/** The length of an identifier. */
	public static final int ID_LENGTH = 16;

	private BinaryUtil() {
	}

	/** The 16 bytes of an identifier made of an int, two shorts and a long, big-endian. */
	public static byte[] lookup(int first, short second, short third, long rest) {
		// Exactly 16 bytes (4 + 2 + 2 + 8), written big-endian, the default order of a new
		// ByteBuffer.
		return ByteBuffer.allocate(ID_LENGTH).putInt(first).putShort(second).putShort(third).putLong(rest).array();
	}

	/** Reads the 16 bytes of an identifier. */
	public static byte[] readBytes(ByteBuffer buffer) {
		byte[] bytes = new byte[ID_LENGTH];
		// Throws BufferUnderflowException when fewer than 16 bytes remain, and the position then
		// stays where it was.
		buffer.get(bytes);
		return bytes;
	}

	/** The bytes in hexadecimal. */
	public static String describe(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masked so that negative bytes print as two digits: -1 gives ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Reads a date stored as milliseconds since 1970; 0 reads as no date (null). */
	public static Date readDate(ByteBuffer buffer) {
		// Read in the buffer's own byte order.
		long millis = buffer.getLong();
		return millis == 0 ? null : new Date(millis);
	}
}
