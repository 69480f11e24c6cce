package unnamed;

import annotations.Nullable;

/**
 * A change of an item as the item listeners ({@link ItemEventListener}) get it: what changed ({@link ChangeKind}),
 * the item (node) it changed in, the archive (document) holding it, and the value the change carries (for example
 * whether a creation mode ended silently). An active change is one still in progress: listeners rebuild only
 * once it is over.
 */
public class ContextHolder {

    private final ChangeKind kind;
    @Nullable private final Object target;
    @Nullable private final Archive archive;
    @Nullable private final Object value;
    private final boolean active;

    public ContextHolder(ChangeKind kind, @Nullable Object target, @Nullable Archive archive, @Nullable Object value,
            boolean active) {
        this.kind = kind;
        this.target = target;
        this.archive = archive;
        this.value = value;
        this.active = active;
    }

    /** Whether the program runs with its debug flag set (the item listeners check more then). */
    public static boolean isDebug() {
        // Either flag is enough to turn debug on.
        return Flags4.isDebug() || FeatureFlags.isDebug();
    }

    public ChangeKind getKind() {
        return kind;
    }

    /**
     * getChangeKind, getHandler and getType all return the same kind as getKind.
     */
    public ChangeKind getChangeKind() {
        return kind;
    }

    public ChangeKind getHandler() {
        return kind;
    }

    public ChangeKind getType() {
        return kind;
    }

    /** The item that changed, as the type the listener handles it as. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getTarget() {
        // The cast is not checked here. A wrong T fails with a ClassCastException where the caller
        // uses the value.
        return (T) target;
    }

    /** The changed item as a node, or null when it is no node. */
    @Nullable
    public Node7 getNode() {
        // Null also when the target is null.
        return target instanceof Node7 ? (Node7) target : null;
    }

    /** The archive holding the item: the one given, else the item itself when it is one. */
    @Nullable
    public Archive getArchive() {
        // An archive given to the constructor wins over the target. When none was given, the
        // target counts as the archive only if it is one.
        if (archive != null) {
            return archive;
        }
        return target instanceof Archive ? (Archive) target : null;
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        // Shows only kind and target, not the archive, value or active flag.
        return kind + ":" + target;
    }
}
