/*
 * Declares the callbacks a listener gets for changes to a shown element, each receiving a
 * DockableEvent that carries the source and the element concerned.
 */
package unnamed;

/** Hears the changes to the elements shown in dockable panels. */
public interface DockableEventListener {

	void elementOpened(DockableEvent event);

	void elementClosed(DockableEvent event);

	void elementShown(DockableEvent event);

	void elementHidden(DockableEvent event);

	void elementFocused(DockableEvent event);

	void elementLocked(DockableEvent event);

	void elementUnlocked(DockableEvent event);

	void elementSaved(DockableEvent event);

	void elementAdded(DockableEvent event);

	void elementRemoved(DockableEvent event);

	void elementRenamed(DockableEvent event);

	void elementChanged(DockableEvent event);

	void elementMoved(DockableEvent event);

	void elementEnabled(DockableEvent event);

	void elementDisabled(DockableEvent event);

	void elementReloaded(DockableEvent event);

	/**
	 * For the child callbacks the event's element is the parent whose children changed, so
	 * getContainer and getElement return the same value.
	 */
	void childAdded(DockableEvent event);

	void childRemoved(DockableEvent event);

	void childMoved(DockableEvent event);

	void childChanged(DockableEvent event);
}
