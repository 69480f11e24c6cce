package unnamed;

/** Listens to the life-cycle of a dialog or project: each callback does nothing unless the listener overrides it. */
public interface NodeVisitor {
    /**
     * Every callback has an empty default, so a listener overrides only the events it handles.
     */
    default void onAdd(DialogEvent event) {
    }

    default void onChange(DialogEvent event) {
    }

    default void onClose(DialogEvent event) {
    }

    default void onCollapse(DialogEvent event) {
    }

    default void onDeselect(DialogEvent event) {
    }

    default void onError(DialogEvent event) {
    }

    default void onExpand(DialogEvent event) {
    }

    default void onFilter(DialogEvent event) {
    }

    /**
     * Exists only for dialog events, with no project counterpart; the same holds for onReloaded.
     */
    default void onItemLoaded(DialogEvent event) {
    }

    default void onLoad(DialogEvent event) {
    }

    default void onMove(DialogEvent event) {
    }

    default void onOpen(DialogEvent event) {
    }

    default void onPause(DialogEvent event) {
    }

    default void onRefresh(DialogEvent event) {
    }

    default void onReloaded(DialogEvent event) {
    }

    default void onRemove(DialogEvent event) {
    }

    default void onRename(DialogEvent event) {
    }

    default void onReset(DialogEvent event) {
    }

    default void onResume(DialogEvent event) {
    }

    default void onSave(DialogEvent event) {
    }

    default void onSelect(DialogEvent event) {
    }

    default void onSort(DialogEvent event) {
    }

    default void onStart(DialogEvent event) {
    }

    default void onStop(DialogEvent event) {
    }

    default void onValidate(DialogEvent event) {
    }

    /**
     * These take the same names as the dialog callbacks and are chosen by the argument's static
     * type. A listener that wants both kinds must override both overloads.
     */
    default void onAdd(ProjectEvent event) {
    }

    default void onChange(ProjectEvent event) {
    }

    default void onClose(ProjectEvent event) {
    }

    default void onCollapse(ProjectEvent event) {
    }

    default void onDeselect(ProjectEvent event) {
    }

    default void onError(ProjectEvent event) {
    }

    default void onExpand(ProjectEvent event) {
    }

    default void onFilter(ProjectEvent event) {
    }

    default void onLoad(ProjectEvent event) {
    }

    default void onMove(ProjectEvent event) {
    }

    default void onOpen(ProjectEvent event) {
    }

    default void onPause(ProjectEvent event) {
    }

    default void onRefresh(ProjectEvent event) {
    }

    default void onRemove(ProjectEvent event) {
    }

    default void onRename(ProjectEvent event) {
    }

    default void onReset(ProjectEvent event) {
    }

    default void onResume(ProjectEvent event) {
    }

    default void onSave(ProjectEvent event) {
    }

    default void onSelect(ProjectEvent event) {
    }

    default void onSort(ProjectEvent event) {
    }

    default void onStart(ProjectEvent event) {
    }

    default void onStop(ProjectEvent event) {
    }

    default void onValidate(ProjectEvent event) {
    }

    /** An update of the session's items starts. */
    default void onUpdateStart(UpdateEvent event) {
    }

    /** An update of the session's items ended. */
    default void onUpdateEnd(UpdateEvent event) {
    }

    /** Attributes were added to an item of the session. */
    default void onAttributeAdded(AttributeEvent event) {
    }

    /** Attributes were removed from an item of the session. */
    default void onAttributeRemoved(AttributeEvent event) {
    }

    /** Attributes were selected; they may name a settings frame to open (AppContext2 loads its file). */
    default void onSelection(AttributeEvent event) {
    }

    /** A message for the user about a background task. */
    default void onNotice(Notice notice) {
    }

    /** A section of the owner was applied (its file changed). */
    default void apply(SectionEvent event) {
    }

    /** A section of the owner got its resources attached. */
    default void attach(SectionEvent event) {
    }
}
