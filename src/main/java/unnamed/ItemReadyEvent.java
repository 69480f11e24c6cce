package unnamed;

import java.util.EventObject;

/** Tells a 3D view that the data of an item (known by its projector) is ready to be drawn. */
public class ItemReadyEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized event has a null projector.
	 */
	private final transient Projector projector;

	public ItemReadyEvent(Object source, Projector projector) {
		super(source);
		this.projector = projector;
	}

	public Projector getProjector() {
		return projector;
	}
}
