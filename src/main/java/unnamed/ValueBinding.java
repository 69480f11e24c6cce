/*
 * Takes the values of a ValueSource2 and checks them once, in the constructor, sending info and
 * error messages to the scan task's reporter. The outcome is kept in the public final valid flag.
 * The names, entries and labels lists start empty and are not filled by this class.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ValueBinding {
	final ScanTask context;
	public final List<String> names;
	public final List<Node7> entries;
	public final List<String> values;
	public final List<String> labels;
	public final boolean valid;
	private static final String[] strings;
	
	public ValueBinding(final ScanTask context, final ValueSource2 source) {
		this.context = context;
		this.entries = new ArrayList<Node7>();
		this.names = new ArrayList<String>();
		this.values = new ArrayList<String>();
		this.labels = new ArrayList<String>();
		boolean semantical = !hasErrors(source);
		this.values.addAll(source.getValues());
			boolean minimal = this.values.size()>=2;
			// Valid needs both no reported errors and at least two values; a source with a single
			// value is invalid even though hasErrors found nothing.
			this.valid = (semantical && minimal);
}
		public String getFirstValue() {
			// Throws IndexOutOfBoundsException when there are no values.
			return this.values.get(0);
		}
		private boolean hasErrors(ValueSource2 source) {
			String[] strings76 = strings;
			StringBuilder sb76 = new StringBuilder(
					new Message2(strings76[0]).toString());
			sb76.append(strings76[2]).append(source.getSource().toString());
			int[] flags = Campaign.getFlags();
			// The info message naming the source is sent before any check, on every call.
			context.reporter.report(Level2.INFO.getLevel(), sb76.toString());
			boolean invalid = false;
			List<String> values7 = source.getValues();
			// An empty list or a null entry counts as an error; when Campaign.getFlags returns
			// non-null, the count check below is skipped.
			if (values7.isEmpty()||values7.contains(null)) {
				invalid = true;
				Message2 message = new Message2(strings76[1]);
				context.reporter.report(Level2.ERROR.getLevel(), message.toString());
				// with flags present only the first error is reported
				if (flags != null) {
					return invalid;
				}
			}
			// Flags a mismatch between the number of values and the count the source declares.
			if (values7.size() != source.getCount()) {
				invalid = true;
				Message2 message = new Message2(strings76[3]);
				context.reporter.report(Level2.ERROR.getLevel(), message.toString());
				
			}
			return invalid;
		}
	
	static {
		String[] tmp;
		tmp = new String[4];
		int idx=0;
		// decodes the packed string table, chunk by chunk
		String packed = "";
		int packedLength = "".length();
		int count = 28;
		int key = 120;
		boolean lastPart = false;
		int pos = -1;
		// Since the packed string is empty, the loop body never runs and all four entries stay
		// null.
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = packed.substring(pos, pos + count).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0: mask = 57; break;
				case 1: mask = 109; break;
				case 2: mask = 110; break;
				case 3: mask = 6; break;
				case 4: mask = 91; break;
				case 5: mask = 11; break;
				default: mask = 48; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			tmp[idx++] = new String(chars).intern();
			if ((pos += count) < packedLength) {
				count = packed.charAt(pos);
			} else if (!lastPart) {
				packed = "";
				packedLength = "".length();
				count = 3;
				pos = -1;
				key = 59;
				lastPart = true;
			} else {
				break;
			}
		}
		strings=tmp;
	}
	
}
