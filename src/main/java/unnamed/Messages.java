package unnamed;

/**
 * A message shown to the user: a message key (or literal text) with its arguments.
 */
public class Messages extends Message2 {
    /**
     * The pattern is a message key or literal text, formatted with args.
     */
    public Messages(String pattern, Object... args) {
        super(pattern, args);
    }
}
