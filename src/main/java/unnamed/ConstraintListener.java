package unnamed;

/** Listens to changes of the axis constraints ({@link ConstraintHandles#addListener}). */
public interface ConstraintListener {

	void onConstraintEvent(ChangeEvent3 e);

	default void constraintChanged(ChangeEvent3 e) {
		// Forwards to onConstraintEvent, so implementations only need that method.
		onConstraintEvent(e);
	}
}
