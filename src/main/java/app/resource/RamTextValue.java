/*
 * Holds text that lives in memory: the string is taken from the key's content once, at
 * construction, and is never loaded, refreshed or locked afterward. Size and length are computed
 * from that string, and two such values are equal when their strings are.
 */
package app.resource;

import java.io.IOException;
import java.util.Objects;

import annotations.NotNull;
import unnamed.Log;

class RamTextValue extends TextValue {
	public RamTextValue(TextKey src0, Loader2 loader2) {
		super(loader2);
		// A null key throws here before the content is read; content that is not a String fails
		// the cast below.
		source = Objects.requireNonNull(src0, messages[0x4]);
		super.setValue((String) source.content);
	}

	@NotNull
	final TextKey source;

	@Override
	public SourceType kind() {
		return SourceType.RAM;
	}

	@Override
	protected String loadValue() throws IOException {
		// The value is set in the constructor, so there is nothing to load from.
		throw new UnsupportedOperationException(messages[0x1]);
	}

	@Override
	public synchronized void setLocked(boolean locked) {
		// Locking is not passed on to the superclass, so a request to lock only logs a warning and
		// unlocking does nothing.
		if (locked)
			Log.logger.warn(messages[0x2]);
	}

	@Override
	protected <R> boolean equalsValue(CacheEvent<R> o) {
		// Compares the strings themselves, so two values both holding null are equal.
		return !(o instanceof RamTextValue) ? false :
				Objects.equals(getValue(), ((RamTextValue) o).getValue());
	}

	@Override
	void onDetach() {
	}

	@Override
	public TextKey getSource() {
		return source;
	}

	@Override
	public boolean refresh(boolean force) {
		// In-memory text has no source to reread, so a refresh never changes anything.
		return false;
	}

	@Override
	public long size(boolean inMemory) {
		// Counts bytes in the platform default charset, whatever inMemory says: "héllo" is 5 chars
		// but 6 bytes in UTF-8.
		return getValue() == null ? 0L : getValue().getBytes().length;
	}

	@Override
	public String toString() {
		return messages[0x5] + super.toString() + (getValue() != null ?
				messages[0x0] + getValue() :
				messages[0x3]);
	}

	@Override
	public int length2() {
		return getValue().length();
	}

	private static final String messages[];
	// decodes the packed message strings
	static {
		String[] tmp0 = new String[6];
		int idx0 = 0;
		String text = "";
		char len = 12;
		int key = 107;
		boolean second = false;
		for (int pos = -1; !text.isEmpty();) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = text.substring(pos, pos + len).toCharArray();
			int t = 0;
			do {
				int m;
				switch (t % 7) {
				case 0:
					m = 95;
					break;
				case 1:
					m = 119;
					break;
				case 2:
					m = 125;
					break;
				case 3:
					m = 42;
					break;
				case 4:
					m = 59;
					break;
				case 5:
					m = 102;
					break;
				default:
					m = 82;
				}
				chars[t] = (char) (chars[t] ^ (key ^ m));
				t++;
			} while (t < chars.length);
			tmp0[idx0++] = new String(chars).intern();
			if ((pos += len) < text.length()) {
				len = text.charAt(pos);
				continue;
			}
			if (second)
				break;
			text = "";
			len = 45;
			pos = -1;
			key = 115;
			second = true;
		}
		messages = tmp0;
	}
}
