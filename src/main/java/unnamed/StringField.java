/*
 * Stores text in a value record and serializes its body as a NodeType2 string, with false passed
 * as the flag on write. Its description is decoded once into a static string. copy goes through
 * the copy constructor.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;

public class StringField extends ValueRecord<String> {
	private static final String DESCRIPTION;

	static {
		// Decodes the encoded description.
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do { // the table is empty: the description stays empty
			int mask;
			switch (index % 7) {
				case 0: mask = 3; break;
				case 1: mask = 80; break;
				case 2: mask = 13; break;
				case 3: mask = 59; break;
				case 4: mask = 10; break;
				case 5: mask = 8; break;
				default: mask = 9; break;
			}
			// Each char is XORed with 99 XOR a mask cycling on index modulo 7.
			chars[index] = (char) (chars[index] ^ (99 ^ mask));
			index++;
		} while (index < chars.length);
		DESCRIPTION = new String(chars).intern();
	}

	public StringField(@Nullable NodeType2 type, @NotNull Configurable configurable, long position, long size) {
		// A null configurable is swapped for a new ValueSetting, so the superclass always receives
		// one.
		super(type, configurable == null ? new ValueSetting() : configurable, position, size);
	}

	public StringField(@NotNull StringField field) {
		super(field);
	}

	@Override
	public StringField copy() {
		return new StringField(this);
	}

	@Override
	public int getExtra() {
		return 8;
	}

	@Override
	@NotNull
	public String getValue() {
		// The stored value is turned into text by Numeric.toText.
		return Numeric.toText(readValue());
	}

	@Override
	public boolean writeBody(DataOutputStream output) throws IOException {
		try {
			// A count of zero or less reports failure as false. An IOException is rethrown
			// unchanged through passThrough.
			if (NodeType2.writeString(output, getValue(), false) <= 0) return false;
		} catch (IOException e) {throw passThrough(e);}
		return true;
	}

	@Override
	public boolean readBody(CountingDataInput input) throws IOException {
		// The string read goes straight to matches, whose result is the read outcome.
		return matches(NodeType2.readString(input), false);
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	private static IOException passThrough(IOException e) {return e;}
}
