package unnamed;

/**
 * A change of the document model as observers get it: what kind of change, and the element it concerns with the
 * change made to it.
 */
public class EventWrapper2 {

    /**
     * Where a change stands in a stream of changes (a drag of an element's matrix): its first, a middle, the last or
     * an abandoned step, or a change made in one step.
     */
    public enum Phase {
        BEGIN,
        MIDDLE,
        END,
        ABORT,
        SINGLE
    }

    private final ChangeKind kind;
    private final ElementBuilder element;
    private final ElementBuilder change;
    private final Node7 node;
    private final Phase phase;
    private final geometry.Ray matrix;

    public EventWrapper2(ChangeKind kind, ElementBuilder element, ElementBuilder change) {
        // A change made in one step, with no node and no matrix.
        this(kind, element, change, null, Phase.SINGLE);
    }

    /**
     * @param node the node an item change (added, removed, moved) concerns
     * @param phase where the change stands in its stream
     */
    public EventWrapper2(ChangeKind kind, ElementBuilder element, ElementBuilder change, Node7 node, Phase phase) {
        this(kind, element, change, node, phase, null);
    }

    /** @param matrix the matrix a matrix change moved the element to (null when the change carries none) */
    public EventWrapper2(ChangeKind kind, ElementBuilder element, ElementBuilder change, Node7 node, Phase phase,
            geometry.Ray matrix) {
        this.kind = kind;
        this.matrix = matrix;
        this.element = element;
        this.change = change;
        this.node = node;
        // A null phase becomes SINGLE, so getPhase never returns null.
        this.phase = phase != null ? phase : Phase.SINGLE;
    }

    /** The node an item change concerns, or null. */
    public Node7 getNode() {
        return node;
    }

    /** Whether the change carries the matrix it moved the element to. */
    public boolean hasMatrix() {
        return matrix != null;
    }

    /** The matrix a matrix change moved the element to, or null. */
    public geometry.Ray getMatrix() {
        return matrix;
    }

    public Phase getPhase() {
        return phase;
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

    /** The documents the change concerns: the document of the change and those of the builders under it. */
    public java.util.List<Document3> getDocuments() {
        // Gathered from change, not element, so a null change gives an empty list.
        java.util.List<Document3> documents = new java.util.ArrayList<>();
        collectDocuments(change, documents);
        return documents;
    }

    /** The documents a removal took away: those the change concerns (see {@link #getDocuments()}). */
    public java.util.List<Document3> getRemovedDocuments() {
        // The same list as getDocuments, whatever the kind of change.
        return getDocuments();
    }

    /** The nodes a removal took away: the nodes held by the removed documents and the documents below them. */
    public java.util.List<Node7> getRemovedNodes() {
        java.util.List<Node7> removed = new java.util.ArrayList<>();
        for (Document3 document : getRemovedDocuments()) {
            // Each document found adds its own child nodes, and the documents found include those
            // of nested builders.
            removed.addAll(document.getChildNodes());
        }
        return removed;
    }

    /** The documents and nodes an addition brought (the change's subtree), empty for other changes. */
    public java.util.List<Archive> getAdded() {
        // A new list on every call, empty for kinds other than GROUP_ADDED and ITEM_ADDED.
        return kind == ChangeKind.GROUP_ADDED || kind == ChangeKind.ITEM_ADDED ? archivesOfChange() : new java.util.ArrayList<>();
    }

    /** The documents and nodes a removal took away (the change's subtree), empty for other changes. */
    public java.util.List<Archive> getRemoved() {
        return kind == ChangeKind.GROUP_REMOVED || kind == ChangeKind.GROUPS_REMOVED || kind == ChangeKind.ITEM_REMOVED
                ? archivesOfChange() : new java.util.ArrayList<>();
    }

    private java.util.List<Archive> archivesOfChange() {
        // Documents come first, then their nodes.
        java.util.List<Archive> archives = new java.util.ArrayList<>(getRemovedDocuments());
        archives.addAll(getRemovedNodes());
        return archives;
    }

    private static void collectDocuments(ElementBuilder builder, java.util.List<Document3> into) {
        if (builder == null) {
            return;
        }
        // A builder with no document is skipped, but its children are still searched.
        if (builder.getDocument() != null) {
            into.add(builder.getDocument());
        }
        for (ElementBuilder child : builder.getChildren()) {
            collectDocuments(child, into);
        }
    }
}
