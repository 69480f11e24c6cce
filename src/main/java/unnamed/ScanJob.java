/*
 * Builds a progress text for a scan step from the inherited phase and status, adding the scale
 * and, while running, a whole-number value. Its text pieces come from a string table filled by a
 * static block when the class loads, and getType returns the constant 2.
 */
package unnamed;

public class ScanJob extends BaseJob {

	/**
	 * Read only by describe, for the ONGOING and DONE_SUCCESS texts outside the TEXTURING phase;
	 * it stays 0.0 until setScale is called.
	 */
	private double scale;

	private static final String[] TEXTS;

	static {
		// Decode the packed string table
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u001b';
		int offset = -1;
		int key = 44;
		boolean secondPart = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 6;
						break;
					case 2:
						mask = 53;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 103;
						break;
					case 5:
						mask = 33;
						break;
					default:
						mask = 46;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (secondPart) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u001d';
			offset = -1;
			key = 58;
			secondPart = true;
		}
		TEXTS = decoded;
	}

	public ScanJob(RenderJob job) {
		super(job);
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	@Override
	public String describe(boolean limit) {

		// The mode comes from a static call, not from this job; when it is non-null, the phase
		// switch stops after its first matching case.
		final String mode = AbstractParameterSet.getLabel();

		String working = new Message(TEXTS[13]).toString() + TEXTS[11];

		// Phase; without a mode, a phase also lists the following ones
		switch (phase) {
			case DETECT:
				working += new Message(TEXTS[5]).toString() + " ";
				// With a null mode, DETECT adds three phase words, PROPAG two and TEXTURING one.
				if (mode != null) break;
			case PROPAG:
				working += new Message(TEXTS[6]).toString() + " ";
				if (mode != null) break;
			case TEXTURING:
				working += new Message(TEXTS[15]).toString() + " ";
				break;
			default:
				break;
		}

		// Status; other statuses give no description
		String result = null;
		switch (status) {
			case ONGOING:
				result = working + " " + new Message(TEXTS[0]).toString();
				// TEXTURING leaves out the scale part, which is formatted from the value last
				// given to setScale.
				if (phase != Phase.TEXTURING) {
					result = result + TEXTS[1] + String.format(TEXTS[14], scale) + TEXTS[4];
				}

				// The cast truncates toward zero, so 42.9 shows as 42; zero or negative values add
				// nothing.
				if (value > 0.0) {
					result = result + TEXTS[3] + (int) value + TEXTS[7];
				}

				break;
			case DONE_SUCCESS:
				result = working + " " + new Message(TEXTS[16]).toString();
				if (phase != Phase.TEXTURING) {
					result = result + TEXTS[8] + String.format(TEXTS[9], scale) + TEXTS[2];
				}
				break;
			case DONE_FAIL:
				result = working + " " + new Message(TEXTS[12]).toString() + "";
				break;
			default:
				break;
		}

		if (limit && annotations != null) result = result + TEXTS[10] + annotations;

		return result;
	}
	@Override
	public int getType() {
		return 2;
	}
}
