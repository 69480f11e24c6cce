package unnamed;

import java.util.EventObject;

/** Tells of a change to an element shown in a dockable panel (opened, closed, added, renamed, moved, ...). */
public class DockableEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final EvalContext element;

	/**
	 * @param source  the panel or tree that tells
	 * @param element the element that changed
	 */
	public DockableEvent(Object source, EvalContext element) {
		super(source);
		this.element = element;
	}

	public EvalContext getElement() {
		return element;
	}

	/** The element whose children changed (for a child added, removed, moved or changed): the element told of. */
	public EvalContext getContainer() {
		// Same value as getElement: for the child events the element told of is the container
		// whose child changed.
		return element;
	}
}
