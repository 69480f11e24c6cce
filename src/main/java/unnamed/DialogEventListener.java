package unnamed;

/**
 * A dialog-event listener that handles only the events it overrides: every event of {@link MREventListener}
 * is ignored unless an implementation says otherwise. Such listeners can be registered on a
 * {@link DialogFrame} ({@link DialogFrame#addListener}).
 */
public interface DialogEventListener extends MREventListener {

    /**
     * Every default does nothing, so an implementation overrides only the events it handles.
     */
    @Override
    default void onStart(DialogEvent event) {
    }

    @Override
    default void onStop(DialogEvent event) {
    }

    @Override
    default void onPause(DialogEvent event) {
    }

    @Override
    default void onResume(DialogEvent event) {
    }

    @Override
    default void onSave(DialogEvent event) {
    }

    @Override
    default void onLoad(DialogEvent event) {
    }

    @Override
    default void onClose(DialogEvent event) {
    }

    @Override
    default void onOpen(DialogEvent event) {
    }

    @Override
    default void onSelect(DialogEvent event) {
    }

    @Override
    default void onDeselect(DialogEvent event) {
    }

    @Override
    default void onChange(DialogEvent event) {
    }

    @Override
    default void onAdd(DialogEvent event) {
    }

    @Override
    default void onRemove(DialogEvent event) {
    }

    @Override
    default void onRename(DialogEvent event) {
    }

    @Override
    default void onMove(DialogEvent event) {
    }

    @Override
    default void onExpand(DialogEvent event) {
    }

    @Override
    default void onCollapse(DialogEvent event) {
    }

    @Override
    default void onSort(DialogEvent event) {
    }

    @Override
    default void onFilter(DialogEvent event) {
    }

    @Override
    default void onRefresh(DialogEvent event) {
    }

    @Override
    default void onReset(DialogEvent event) {
    }

    @Override
    default void onValidate(DialogEvent event) {
    }

    /**
     * Errors are ignored like the other events unless an implementation overrides this.
     */
    @Override
    default void onError(DialogEvent event) {
    }

    /** Another listener of the dialog changed its data. */
    default void onUpdate(DialogEvent event) {
    }
}
