package unnamed;

/** Is told of the rows a table's model inserts, updates, deletes, clears and refreshes. */
public interface RowListener {

	/**
	 * Each kind of change reaches the listener through its own method, and each gets a RowEvent
	 * with the row's item and index.
	 */
	void onRowInserted(RowEvent event);

	void onRowUpdated(RowEvent event);

	void onRowDeleted(RowEvent event);

	void onRowCleared(RowEvent event);

	void onRowRefreshed(RowEvent event);
}
