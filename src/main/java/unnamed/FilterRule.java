package unnamed;

import java.util.Locale;

/** One filter of a {@link FilterPanel}: the row property it looks at, how it compares, the text and the case mode. */
public class FilterRule {
    private final String key;
    private final ValueMatcher matcher;
    private final String input;
    private final CaseMode caseMode;

    public FilterRule(String key, ValueMatcher matcher, String input, CaseMode caseMode) {
        this.key = key;
        // No matcher given means CONTAINS.
        this.matcher = matcher != null ? matcher : ValueMatcher.CONTAINS;
        this.input = input;
        this.caseMode = caseMode;
    }

    /** Whether the row's value of this rule's property matches the input text. */
    public boolean matches(NodeData node) {
        if (node == null) {
            return false;
        }
        Object value = node.getProperty(key);
        // A row without the property never matches, even with an empty input.
        return value != null && matcher.matches(value.toString(), input, caseMode);
    }

    /** The matcher a configuration names ("contains", "starts_with", "equals", "regex"); contains when unknown. */
    public static ValueMatcher parsePattern(String value) {
        if (value != null) {
            // "starts with" becomes STARTS_WITH. Locale.ROOT keeps the case mapping independent of
            // the default locale.
            String name = value.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
            for (ValueMatcher m : ValueMatcher.values()) {
                if (m.name().equals(name)) {
                    return m;
                }
            }
        }
        return ValueMatcher.CONTAINS;
    }

    /** The case mode a configuration names ("sensitive" or "true" for case-sensitive). */
    public static CaseMode parseValue(String value) {
        String v = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        // Any other text, null included, gives INSENSITIVE.
        return v.equals("sensitive") || v.equals("true") ? CaseMode.SENSITIVE : CaseMode.INSENSITIVE;
    }
}
