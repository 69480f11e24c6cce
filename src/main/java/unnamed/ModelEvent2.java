package unnamed;

import java.util.EventObject;

/** Tells the open dialogs ({@link ItemListener2}) that the model they list changed. */
public class ModelEvent2 extends EventObject {
	/**
	 * Only the source is carried; listeners read the model themselves.
	 */
	private static final long serialVersionUID = 1L;

	public ModelEvent2(Object source) {
		super(source);
	}
}
