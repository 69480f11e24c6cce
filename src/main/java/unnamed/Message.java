package unnamed;

/** A localized text of the toolbars and job reports: a resource key with its arguments ({@link Message2}). */
public class Message extends Message2 {
    /**
     * The shared empty message: no key and empty text.
     */
    public static final Message EMPTY = new Message(null, "");

    public Message(String pattern, Object... args) {
        super(pattern, args);
    }
}
