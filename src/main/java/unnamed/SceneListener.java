package unnamed;

/**
 * Told about changes of the scene: updates, picking, attributes and nodes. Each method does nothing
 * unless a listener overrides it, so a listener overrides only those it wants.
 */
public interface SceneListener {

    /**
     * Update and pick events share UpdateEvent; a new method here needs a default body so that
     * existing listeners still compile.
     */
    default void sceneUpdateStarted(UpdateEvent event) {
    }

    default void sceneUpdateFinished(UpdateEvent event) {
    }

    default void onPickStart(UpdateEvent event) {
    }

    default void onPickEnd(UpdateEvent event) {
    }

    default void attributeAdded(AttributeEvent event) {
    }

    default void attributeChanged(AttributeEvent event) {
    }

    default void attributeRemoved(AttributeEvent event) {
    }

    default void onSelectionAdded(AttributeEvent event) {
    }

    default void onSelectionRemoved(AttributeEvent event) {
    }

    /** A selection was loaded: its settings may name the items to show as overlay. */
    default void onSelectionLoaded(AttributeEvent event) {
    }

    /**
     * Node removal takes a NodeEvent, unlike the attribute and selection methods.
     */
    default void nodeRemoved(NodeEvent event) {
    }
}
