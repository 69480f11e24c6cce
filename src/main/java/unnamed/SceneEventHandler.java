package unnamed;

/**
 * Told about the events of a project: loading, saving, and changes of its nodes. Each method does
 * nothing unless a handler overrides it.
 */
public interface SceneEventHandler {

    /**
     * A handler that implements the interface without overriding anything ignores every event, so
     * a new method here needs a default body.
     */
    default void onPreload(ProjectEvent event) {
    }

    default void onPostload(ProjectEvent event) {
    }

    default void onBeforeSave(ProjectEvent event) {
    }

    default void onAfterSave(ProjectEvent event) {
    }

    default void onOpen(ProjectEvent event) {
    }

    default void onClose(ProjectEvent event) {
    }

    /**
     * The node events take the same ProjectEvent as the project events; only onItemReady takes its
     * own event type.
     */
    default void onNodeAdded(ProjectEvent event) {
    }

    default void onNodeRemoved(ProjectEvent event) {
    }

    default void onNodeMoved(ProjectEvent event) {
    }

    default void onNodeEdited(ProjectEvent event) {
    }

    default void onNodeRenamed(ProjectEvent event) {
    }

    default void onNodeHidden(ProjectEvent event) {
    }

    default void onNodeShown(ProjectEvent event) {
    }

    default void onNodeLocked(ProjectEvent event) {
    }

    default void onNodeUnlocked(ProjectEvent event) {
    }

    default void onNodeSelected(ProjectEvent event) {
    }

    default void onNodeDeselected(ProjectEvent event) {
    }

    default void onNodeFocused(ProjectEvent event) {
    }

    default void onNodeBlurred(ProjectEvent event) {
    }

    default void onNodeHovered(ProjectEvent event) {
    }

    /** An item finished loading and can be shown. */
    default void onItemReady(ItemReadyEvent event) {
    }
}
