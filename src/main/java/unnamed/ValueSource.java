package unnamed;

import java.util.Locale;

/**
 * Where a value of a custom rule comes from, as a rules file names it in front of its arguments
 * ({@link PatternList#parseSource}): a property of the entity the rule is evaluated for, or a symbol set by the
 * rules (SET, SET_FLAG; written $name in an argument). {@link RuleParser#evaluate} reads both.
 */
public enum ValueSource implements Pattern2 {
    PROPERTY,
    SYMBOL;

    @Override
    public String getText() {
        return name();
    }

    @Override
    public int getLength() {
        // Always the length of getText, since both come from the constant's name.
        return name().length();
    }

    /**
     * @param text a word of a rule (case ignored)
     * @return the value source it names, null when it names none
     */
    public static ValueSource parse(String text) {
        if (text == null) {
            return null;
        }
        // Root locale so that matching does not depend on the default locale; some locales
        // upper-case i to a dotted capital I.
        String name = text.trim().toUpperCase(Locale.ROOT);
        for (ValueSource source : values()) {
            if (source.name().equals(name)) {
                return source;
            }
        }
        // Blank text and unknown words both end here.
        return null;
    }
}
