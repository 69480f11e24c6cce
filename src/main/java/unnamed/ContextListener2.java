package unnamed;

/**
 * Listens to the session's selection and hover changes ({@link Session#addListener}). The
 * listeners name the handler differently (contextChanged, onChangeEvent, onSelectionEvent,
 * onViewChanged, onTreeEvent); each name hands on to the next, so a listener overrides one.
 */
public interface ContextListener2 {

	/**
	 * An implementation must override at least one of these five. Otherwise each hands on to the
	 * next and the calls go round without end.
	 */
	default void contextChanged(ChangeEvent4 event) {
		onChangeEvent(event);
	}

	default void onChangeEvent(ChangeEvent4 event) {
		onSelectionEvent(event);
	}

	default void onSelectionEvent(ChangeEvent4 event) {
		onViewChanged(event);
	}

	default void onViewChanged(ChangeEvent4 event) {
		onTreeEvent(event);
	}

	default void onTreeEvent(ChangeEvent4 event) {
		contextChanged(event);
	}
}
