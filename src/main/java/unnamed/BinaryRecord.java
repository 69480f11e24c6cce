/*
 * Serves as the base for records that are read from and written to binary data streams. Its static
 * helpers encode strings, fixed-width integers, floats and 4x4 matrices, and the write helpers
 * return a byte count. Subclasses implement read and write. The stream constructor sets a fallback
 * name and then calls read at once. The instance helpers use count as the byte width of a value,
 * so count must be set before readSignedValue, readUnsignedValue, writeVariable or writeReal is
 * called.
 */
package unnamed;

import geom.Matrix4;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class BinaryRecord {
	static final int VERSION = 2;
	/**
	 * Built once in the static block below; getName and the constructors take default names from
	 * it, and the error paths prefix their messages with its entries.
	 */
	private static final String[] messages;
	
	static {
		// Decodes the obfuscated message table from two length-prefixed segment strings
		String[] decoded = new String[8];
		int stored = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 43;
		int position = -1;
		int key = 120;
		boolean secondPart = false;
		while (!data.isEmpty()) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			boolean checked = chars.length > 1;
			while (!checked || index < chars.length) {
				int mask;
				switch (index % 7) {
					case 0 :
						mask = 40;
						break;
					case 1 :
						mask = 58;
						break;
					case 2 :
						mask = 40;
						break;
					case 3 :
						mask = 82;
						break;
					case 4 :
						mask = 42;
						break;
					case 5 :
						mask = 30;
						break;
					default :
						mask = 57;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
				checked = true;
			}
			decoded[stored++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			data = "";
			dataLength = data.length();
			segmentLength = 8;
			position = -1;
			key = 32;
			secondPart = true;
		}
		messages = decoded;
	}
	
	/**
	 * Stays UNDEFINED until a subclass assigns it.
	 */
	protected ValueType type = ValueType.UNDEFINED;
	
	public ValueType getType() {
		return type;
	}
	
	/**
	 * Byte width for the instance read and write helpers; while it is 0, writeVariable writes
	 * nothing and returns 0, and the read helpers and writeReal throw.
	 */
	protected int count = 0;
	
	public int getCount() {
		return count;
	}
	
	protected String name;
	
	public String getName() {
		// A null name falls back to entry 1, the same entry the stream constructor assigns.
		return name != null ? name : messages[1];
	}
	
	protected BinaryRecord() {
		name = messages[6];
	}
	
	public BinaryRecord(DataInputStream stream) throws IOException {
		// The name is set before read, so a read that leaves it alone keeps this default; read
		// runs before the subclass's field initializers, so those initializers run afterwards and
		// overwrite any of their fields that read set.
		name = messages[1];
		read(stream);
	}
	
	public abstract int write(DataOutputStream stream) throws IOException;
	
	protected abstract void read(DataInputStream stream) throws IOException;
	
	@Deprecated
	public static String readChars(DataInputStream stream) throws IOException {
		// The length is one unsigned byte followed by that many two-byte chars, matching the
		// layout from writeShortString.
		int length = stream.read();
		char[] chars = new char[length];
		for (int i = 0; i < length; i++)
			chars[i] = stream.readChar();
		return new String(chars);
	}

	public static String readUtf(DataInputStream stream) throws IOException {
		return stream.readUTF();
	}
	
	@Deprecated
	public static int writeShortString(DataOutputStream stream, String key) throws IOException {
		int length = key.length();
		// Strings longer than 255 chars are cut to 255 so the length fits the one-byte prefix, and
		// the shortened text is logged.
		if (length > 255) {
			length = 255;
			key = key.substring(0, length);
			Log.logger.error(messages[0] + key);
		}
		stream.write((byte) length);
		stream.writeChars(key);
		// One prefix byte plus two bytes per char, so "abc" gives 1 + 3*2 = 7.
		return 1 + length * 2;
	}
	
	public static int writeString(DataOutputStream stream, String key, boolean lengthBased) throws IOException {
		ByteArrayOutputStream byteStr = new ByteArrayOutputStream(key.length() * 2);
		DataOutputStream dataStr = new DataOutputStream(byteStr);
		// writeUTF stores the text with its own two-byte length, so "ab" becomes 4 bytes; with
		// lengthBased set, the int 4 is written before them, and the returned 4 does not count
		// that four-byte int.
		dataStr.writeUTF(key);
		int size = byteStr.size();
		if (lengthBased) {
			stream.writeInt(size);
		}
		byteStr.writeTo(stream);
		return size;
	}
	
	public static int writeIntegral(DataOutputStream stream, long val, int byteCount) throws IOException {
		// The casts keep only the low bytes, so 300 written with width 1 is stored as 44.
		switch (byteCount) {
			case 0 :
				return byteCount;
			case 1 :
				stream.write((byte) val);
				return byteCount;
			case 2 : {
				stream.writeShort((short) val);
				return byteCount;
			}
			case 4 : {
				stream.writeInt((int) val);
				return byteCount;
			}
			case 8 : {
				stream.writeLong(val);
				return byteCount;
			}
			default :
				throw new IOException(messages[2] + byteCount);
		}
	}
	
	public static long readIntegral(DataInputStream stream, int byteCount) throws IOException {
		switch (byteCount) {
			case 1 :
				// Values are sign-extended, so a stored byte 0xFF reads back as -1.
				return stream.readByte();
			case 2 : {
				return stream.readShort();
			}
			case 4 : {
				return stream.readInt();
			}
			case 8 : {
				return stream.readLong();
			}
			default :
				throw new IOException(messages[3] + byteCount);
		}
	}
	
	public static long readUnsignedIntegral(DataInputStream stream, int byteCount) throws IOException {
		switch (byteCount) {
			case 1 :
				// Masking drops the sign extension, so byte 0xFF reads as 255; width 8 throws like
				// any other unlisted width.
				return stream.readByte() & 0xFF;
			case 2 : {
				return stream.readShort() & 0xFFFF;
			}
			case 4 : {
				return stream.readInt() & 0xFFFFFFFFL;
			}
			default :
				throw new IOException(messages[4] + byteCount);
		}
	}
	
	public long readSignedValue(DataInputStream stream) throws IOException {
		return readIntegral(stream, getCount());
	}
	
	public long readUnsignedValue(DataInputStream stream) throws IOException {
		return readUnsignedIntegral(stream, getCount());
	}
	
	public int writeVariable(DataOutputStream stream, long val) throws IOException {
		return writeIntegral(stream, val, getCount());
	}
	
	public static double readReal(DataInputStream stream, int byteCount) throws IOException {
		switch (byteCount) {
			case 4 :
				// Only widths 4 (float) and 8 (double) are accepted; a float is widened to double.
				return stream.readFloat();
			case 8 : {
				return stream.readDouble();
			}
			default :
				throw new IOException(messages[7] + byteCount);
		}
	}
	
	public static int writeRealSized(DataOutputStream stream, double val, int byteCount) throws IOException {
		switch (byteCount) {
			case 4 :
				// The cast to float drops precision, so a value written with width 4 may not read
				// back equal.
				stream.writeFloat((float) val);
				return byteCount;
			case 8 : {
				stream.writeDouble(val);
				return byteCount;
			}
			default :
				throw new IOException(messages[5] + byteCount);
		}
	}
	
	public int writeReal(DataOutputStream stream, double val) throws IOException {
		return writeRealSized(stream, val, getCount());
	}
	
	public static Matrix4 readMatrix(DataInputStream stream) throws IOException {
		Matrix4 result = new Matrix4();
		// Sixteen doubles in x-major order; writeMatrix uses the same loop order, so the two must
		// change together.
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				result.setElement(x, y, stream.readDouble());
			}
		}
		return result;
	}



	public static int writeMatrix(DataOutputStream stream, Matrix4 val) throws IOException {
		// A null matrix is written as the default matrix, so the record always holds 16 values.
		if (val == null) val = MatrixUtil.defaultMatrix();
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				stream.writeDouble(val.getElement(x, y));
			}
		}
		// 16 doubles of 8 bytes each.
		return 16*8;
	}
}
