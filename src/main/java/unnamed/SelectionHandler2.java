package unnamed;

/**
 * The view or table that holds the program's current selection ({@link AppContext3}'s selection
 * handler). The tree tables hand their selection changes to it.
 */
public interface SelectionHandler2 {

	/** Makes this handler the one whose selection the program follows. */
	void activate();

	/** Takes over the selection that the event reports. */
	void selectionChanged(ChangeEvent4 event);

	/**
	 * Hands a selection change of a table on to the program's selection handler, unless the table is
	 * that handler itself.
	 */
	static void handle(ChangeEvent4 event, Object source, Object target, Object extra) {
		AppContext3 app = AppContext3.getInstance();
		// With no context or no handler yet, the change is dropped.
		SelectionHandler2 handler = app != null ? app.getSelectionHandler() : null;
		// Skipping the source keeps a handler from getting its own change back.
		if (handler != null && handler != source)
			handler.selectionChanged(event);
	}
}
