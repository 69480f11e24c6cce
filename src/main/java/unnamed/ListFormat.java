package unnamed;

import java.text.MessageFormat;

/**
 * The list files of the report (one entry per element, one per element type): comment lines start with the comment
 * prefix; texts are filled in with {@link MessageFormat} patterns.
 */
public enum ListFormat {
    INSTANCE;

    /** The start of a comment line. */
    public String commentPrefix() {
        return "// ";
    }

    /** The pattern with its {0}, {1}... places filled in; the arguments joined by spaces when there is no pattern. */
    public String format(String pattern, Object... arguments) {
        // Without a pattern the arguments are joined by single spaces, and a null argument is
        // written as "null".
        if (pattern == null) {
            StringBuilder sb = new StringBuilder();
            for (Object argument : arguments) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(argument);
            }
            return sb.toString();
        }
        // MessageFormat treats single quotes as escapes, so a literal quote in a pattern must be
        // doubled.
        return MessageFormat.format(pattern, arguments);
    }
}
