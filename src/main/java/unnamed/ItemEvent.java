package unnamed;

/**
 * An event of a view (opened, closed, oriented, image ready...) as the view's item listeners get it.
 */
public class ItemEvent {
    private final CaptureSource source;
    private final InputEventType type;

    public ItemEvent(CaptureSource source, InputEventType type) {
        this.source = source;
        this.type = type;
    }

    /** The view the event happened in. */
    public CaptureSource getSource() {
        return source;
    }

    /** The identifier of what the event is about: the locator the view looks through (ItemList2.idOf), or null. */
    public Object getSubject() {
        return source != null ? ItemList2.idOf(source.getLocator()) : null;
    }

    public InputEventType getType() {
        return type;
    }

    /** Whether the event is of one of the types of a mask (bit {@code 1 << ordinal} for each type). */
    public boolean matches(int mask) {
        // There is one bit per ordinal, so a type of ordinal 3 matches mask 8. Reordering
        // InputEventType changes what masks mean, and a null type never matches.
        return type != null && (mask & (1 << type.ordinal())) != 0;
    }
}
