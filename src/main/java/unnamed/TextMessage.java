package unnamed;

/**
 * A message shown as given: literal text, not a key to look up.
 */
public class TextMessage extends Message2 {
    public TextMessage(String text) {
        // Null becomes the empty text, so null is never passed on.
        super(text == null ? "" : text);
    }
}
