package unnamed;

/**
 * The text of a menu entry or button: a message key (or literal text) with its arguments.
 */
public class MenuText extends Message2 {
    /**
     * Adds no behaviour: the pattern and arguments go to Message2 unchanged.
     */
    public MenuText(String pattern, Object... args) {
        super(pattern, args);
    }
}
