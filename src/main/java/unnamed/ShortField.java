/*
 * Stores a short in a value record and serializes its body through NodeType2 bit I/O with a width
 * given by getExtra, here 8. Its description is decoded once into a static string. copy goes
 * through the copy constructor.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;

public class ShortField extends ValueRecord<Short> {
	private static final String DESCRIPTION;

	static {
		// Decodes the encoded description.
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do { // the table is empty: the description stays empty
			int mask;
			switch (index % 7) {
				case 0: mask = 104; break;
				case 1: mask = 91; break;
				case 2: mask = 91; break;
				case 3: mask = 92; break;
				case 4: mask = 39; break;
				case 5: mask = 119; break;
				default: mask = 117; break;
			}
			// Each char is XORed with 75 XOR a mask cycling on index modulo 7.
			chars[index] = (char) (chars[index] ^ (75 ^ mask));
			index++;
		} while (index < chars.length);
		DESCRIPTION = new String(chars).intern();
	}

	public ShortField(@Nullable NodeType2 type, @NotNull Configurable configurable, long position, long size) {
		// A null configurable is swapped for a new ValueSetting, so the superclass always receives
		// one.
		super(type, configurable == null ? new ValueSetting() : configurable, position, size);
	}

	public ShortField(@NotNull ShortField field) {
		super(field);
	}

	@Override
	public ShortField copy() {
		return new ShortField(this);
	}

	@Override
	public int getExtra() {
		return 8;
	}

	@Override
	public Short getValue() {
		// Numeric.toShort gets 0 as its fallback.
		return Numeric.toShort(readValue(), (short) 0);
	}

	@Override
	public boolean writeBody(DataOutputStream output) throws IOException {
		try {
			// A count of zero or less returns false instead of throwing. An IOException is
			// rethrown unchanged through passThrough.
			if (NodeType2.writeBits(output, getValue(), getExtra()) <= 0)
				return false;
		} catch (IOException e) {throw passThrough(e);}
		return true;
	}

	@Override
	public boolean readBody(CountingDataInput input) throws IOException {
		// The int from readBits is narrowed to short before matches, whose result becomes the read
		// outcome.
		return matches((short) NodeType2.readBits(input, getExtra()), false);
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	private static IOException passThrough(IOException e) {return e;}
}
