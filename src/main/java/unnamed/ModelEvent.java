package unnamed;

import java.util.EventObject;

/** A change of the program's dockable panels or of the focused item, told to the {@link ModelListener}s. */
public class ModelEvent extends EventObject {
	private final Object item;

	/**
	 * @param source what fired the event
	 * @param item   the dockable or item the event is about (a site level, {@link ItemList2}, when the focus moved)
	 */
	public ModelEvent(Object source, Object item) {
		// The source is what fired the event. The item may be a dockable or an ItemList2.
		super(source);
		this.item = item;
	}

	public Object getItem() {
		return item;
	}
}
