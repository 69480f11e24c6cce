package unnamed;

/**
 * Takes a text, such as a path dropped on a field.
 */
@FunctionalInterface
public interface StringHandler {
    /**
     * Implementations receive the text as given, and a lambda can serve because this is a
     * functional interface.
     */
    void handle(String text);
}
