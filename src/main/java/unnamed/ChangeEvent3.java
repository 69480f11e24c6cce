package unnamed;

import java.util.EventObject;

/** Tells a {@link ConstraintListener} what changed in the {@link ConstraintHandles}. */
public class ChangeEvent3 extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given; null is not checked.
	 */
	private final ChangeType type;

	public ChangeEvent3(Object source, ChangeType type) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		this.type = type;
	}

	public ChangeType getType() {
		return type;
	}
}
