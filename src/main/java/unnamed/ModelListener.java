/*
 * Declares callbacks for attribute events and for dockable-panel and focus events, each with an
 * empty default body, so an implementer overrides only the notifications it needs. Because it
 * extends EventListener, implementations can sit in standard listener lists; nothing here fixes
 * which events fire or in what order.
 */
package unnamed;

import java.util.EventListener;

public interface ModelListener extends EventListener {

    /**
     * The three attribute callbacks receive an AttributeEvent, while every dockable and focus
     * callback below receives a ModelEvent.
     */
    public default void onModelAdded(AttributeEvent e) { }

    public default void onModelRemoved(AttributeEvent e) { }

    public default void onModelChanged(AttributeEvent e) { }

    // the dockable panels and the focused item changed
    public default void onDockableAdded(ModelEvent event) { }
    public default void onDockableRemoved(ModelEvent event) { }
    public default void onDockableMoved(ModelEvent event) { }
    public default void onDockableResized(ModelEvent event) { }
    public default void onDockableCollapsed(ModelEvent event) { }
    public default void onDockableExpanded(ModelEvent event) { }
    public default void onDockableDocked(ModelEvent event) { }
    public default void onDockableFloated(ModelEvent event) { }
    public default void onDockableHidden(ModelEvent event) { }
    public default void onDockableShown(ModelEvent event) { }
    public default void onDockableTitleChanged(ModelEvent event) { }
    public default void onDockableIconChanged(ModelEvent event) { }
    public default void onDockableSelected(ModelEvent event) { }
    public default void onDockableDeselected(ModelEvent event) { }
    public default void onDockableClosed(ModelEvent event) { }
    public default void onDockableOpened(ModelEvent event) { }
    public default void onDockableActivated(ModelEvent event) { }
    public default void onDockableDeactivated(ModelEvent event) { }
    /**
     * Gaining focus and a focus change are separate callbacks, so an implementer that wants both
     * must override each.
     */
    public default void onFocusGained(ModelEvent event) { }
    public default void onFocusChanged(ModelEvent event) { }
}
