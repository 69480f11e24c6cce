/*
 * A Message2 whose pattern is the final text: toString returns it with no lookup or formatting,
 * and isLiteral always returns true.
 */
package unnamed;

public class LiteralMessage extends Message2 {
    public LiteralMessage(final String text) {
        pattern = text;
    }

    public LiteralMessage(final Message2 m2) {
        // Only the pattern is copied; arguments of the source message are dropped.
        pattern = m2.pattern;
    }

    @Override
    public String toString() {
        return pattern;
    }

    @Override
    public boolean isLiteral() {
        return true;
    }

    public static final LiteralMessage EMPTY2;

    static {
        EMPTY2 = new LiteralMessage("");
    }
}
