/*
 * Decides whether a row's value passes a filter's input by substring, prefix, whole-text or
 * regular-expression match, folding case unless the mode is SENSITIVE.
 */
package unnamed;

import java.util.Locale;
import java.util.regex.Pattern;

/** How a filter's input text is compared with a row's value. */
public enum ValueMatcher {
    CONTAINS,
    STARTS_WITH,
    EQUALS,
    REGEX;

    public boolean matches(String value, String input, CaseMode caseMode) {
        if (value == null || input == null) {
            return false;
        }
        boolean ignoreCase = caseMode != CaseMode.SENSITIVE;
        if (this == REGEX) {
            // The input is compiled anew on each call and find() accepts a match anywhere in the
            // value; a malformed pattern throws PatternSyntaxException.
            return Pattern.compile(input, ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0)
                    .matcher(value).find();
        }
        if (ignoreCase) {
            value = value.toLowerCase(Locale.ROOT);
            input = input.toLowerCase(Locale.ROOT);
        }
        switch (this) {
            case STARTS_WITH:
                return value.startsWith(input);
            case EQUALS:
                return value.equals(input);
            // CONTAINS ends here; an empty input matches any non-null value.
            default:
                return value.contains(input);
        }
    }
}
