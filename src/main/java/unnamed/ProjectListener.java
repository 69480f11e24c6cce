package unnamed;

import java.util.EventListener;

/**
 * Told when a value that a project setting stands on changes: a path field, a value field, the project, its item
 * list or the settings. The callbacks hand the change on, in this order, to the first one a listener overrides:
 * onPathChanged, valueChanged, projectChanged, onTripleChanged, onItemsChanged, onSettingsChanged.
 */
public interface ProjectListener extends EventListener {

    /** A path field changed its path. */
    default void onPathChanged(ObjectTriple change) {
        // Each default passes the change to the next, so a listener overriding only
        // onSettingsChanged hears every kind; overriding an earlier one stops the chain there.
        valueChanged(change);
    }

    /** A value field changed its value. */
    default void valueChanged(ObjectTriple change) {
        projectChanged(change);
    }

    default void projectChanged(ObjectTriple change) {
        onTripleChanged(change);
    }

    default void onTripleChanged(ObjectTriple change) {
        onItemsChanged(change);
    }

    default void onItemsChanged(ObjectTriple change) {
        onSettingsChanged(change);
    }

    /**
     * End of the chain: does nothing.
     */
    default void onSettingsChanged(ObjectTriple change) {
    }
}
