package unnamed;

/** What happened to the items an {@link AttributeEvent} names. */
public enum AttributeKind {
    /**
     * Kinds of change only. Which items changed travels in the event's list.
     */
    ADD,
    MODIFY,
    REMOVE
}
