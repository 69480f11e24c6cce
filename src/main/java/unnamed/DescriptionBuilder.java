/*
 * Builds one text by joining the summary of each trip in the app session's roster, with entries of
 * a static string table at the start and after each summary. The table is filled once by the
 * static block when the class loads, and describe only reads it.
 */
package unnamed;

import java.util.Iterator;

class DescriptionBuilder implements Describable {

	final ModelDefaults os;
	private static String[] strings;

	DescriptionBuilder(ModelDefaults modelDefaults) {
		os = modelDefaults;
	}

	@Override
	public String describe() {
		Flags4[] bit = ChoiceSource.getFlags();
		// The text opens with two table entries, and each trip then adds its summary followed by
		// the entry at slot 0.
		String text = strings[2] + strings[1];
		// a non-null flag table skips the first hasNext check
		boolean skipCheck = bit != null;
		// When the flag table is non-null, next() runs once before any hasNext check, so the trip
		// list must then hold at least one trip.
		for (Iterator<Tag2> it = os.app.getSession().getRoster().getTrips().iterator(); skipCheck || it.hasNext();) {
			skipCheck = false;
			text = text + it.next().buildSummary() + strings[0];
		}

		return text;
	}

	// Decodes the string table
	static {
		String[] strings = new String[3];
		int stringsCount = 0;
		String stringsData = "";
		int stringsDataCount = "".length();
		int charsCount = 7;
		int caretPos = -1;
		int index = 20;
		for (; !stringsData.isEmpty();) { // the table is empty: the strings stay unset
			caretPos++;
			char[] serializedValueChars = stringsData.substring(caretPos,
					caretPos + charsCount).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 109;
					break;
				case 1:
					mask = 69;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 13;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 119;
					break;
				default:
					mask = 121;
					break;
				}
				// Each char is XORed with index XOR a mask picked by the char's position modulo 7.
				serializedValueChars[i] = (char) (serializedValueChars[i] ^ (index ^ mask));
				i++;
			} while (i < serializedValueChars.length);
			strings[stringsCount++] = new String(serializedValueChars).intern();
			caretPos += charsCount;
			if (caretPos >= stringsDataCount) {
				break;
			}
			// The char that follows each entry gives the length of the next entry.
			charsCount = stringsData.charAt(caretPos);
		}
		DescriptionBuilder.strings = strings;
	}

}
