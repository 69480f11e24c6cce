package unnamed;

import java.text.Normalizer;
import java.util.Locale;

/** Brings names to one form so that they can be matched: lower case, no accents, single blanks. */
public final class TextNormalizer {

	private TextNormalizer() {
	}

	public static String normalize(String text, NormalizeOption option) {
		if (text == null) {
			return null;
		}
		String t = text;
		// At most the first character is dropped, and only when it is neither a letter nor a
		// digit.
		if (option == NormalizeOption.REMOVE_BAD_FIRST_CHAR && !t.isEmpty() && !Character.isLetterOrDigit(t.charAt(0))) {
			t = t.substring(1);
		}
		// Decomposes accented letters and strips the marks, so "Café" becomes "cafe".
		t = Normalizer.normalize(t, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return t.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
	}
}
