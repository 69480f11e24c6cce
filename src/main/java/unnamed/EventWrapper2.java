package unnamed;

/**
 * A change of the document model as observers get it: what kind of change, and the element it concerns with the
 * change made to it.
 */
public class EventWrapper2 {
    private final ChangeKind kind;
    private final ElementBuilder element;
    private final ElementBuilder change;

    public EventWrapper2(ChangeKind kind, ElementBuilder element, ElementBuilder change) {
        this.kind = kind;
        this.element = element;
        this.change = change;
    }

    public ChangeKind getKind() {
        return kind;
    }

    public ChangeKind getChangeKind() {
        return kind;
    }

    /** The element the change concerns. */
    public ElementBuilder getElement() {
        return element;
    }

    /** The element the change concerns (see {@link #getElement()}). */
    public ElementBuilder getItem() {
        return element;
    }

    /** The change made to it. */
    public ElementBuilder getChange() {
        return change;
    }
}
